/*
 * Returns the canidae badge share description string whatever badge id is passed.
 */
package com.rallavex.pawfit.constant

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2

object InAppBadgeCanidaeShareDesc: (Int) -> String?{
    override fun invoke(badgeId: Int): String? {
        return R.string.share_desc_the_canidae_badge.getString2()
    }
}
