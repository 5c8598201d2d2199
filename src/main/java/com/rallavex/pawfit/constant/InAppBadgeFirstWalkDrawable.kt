/*
 * Supplies the 1st-walk badge drawable for any badge id passed in.
 */
package com.rallavex.pawfit.constant

import android.graphics.drawable.Drawable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDrawableRes

object InAppBadgeFirstWalkDrawable : (Int) -> Drawable? {
    override fun invoke(badgeId: Int): Drawable? {
        return R.drawable.ic_1st_walk.getDrawableRes()
    }
}
