/*
 * Returns the 1st-walk badge name string; unlike the other badge lookups it takes no id.
 */
package com.rallavex.pawfit.constant

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2

object InAppBadgeFirstWalkName: () -> String? {
    override fun invoke(): String? {
        return R.string.name_1st_walk.getString2()
    }
}
