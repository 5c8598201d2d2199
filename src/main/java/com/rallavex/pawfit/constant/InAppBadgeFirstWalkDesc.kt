/*
 * Returns the 1st-walk badge description string, regardless of the badge id received.
 */
package com.rallavex.pawfit.constant

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2

object InAppBadgeFirstWalkDesc:(Int) -> String? {

    override fun invoke(badgeId: Int): String? {
        return R.string.desc_1st_walk.getString2()
    }
}
