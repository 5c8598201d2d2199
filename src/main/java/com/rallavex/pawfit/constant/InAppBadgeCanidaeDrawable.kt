/*
 * Supplies the canidae badge drawable for every badge id; the id argument goes unused.
 */
package com.rallavex.pawfit.constant

import android.graphics.drawable.Drawable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDrawableRes

object InAppBadgeCanidaeDrawable : (Int) -> Drawable? {

    override fun invoke(badgeId: Int): Drawable? {
        return R.drawable.ic_the_canidae_badge.getDrawableRes()
    }
}
