/*
 * Maps zone types 0 to 7 to a display color and an icon drawable. The type constants live in the
 * companion object, but both maps are lazy per-instance properties, so resources are resolved on
 * the first read of colorMap or iconMap for each instance, not at construction. A lookup with any
 * type outside 0 to 7 returns null.
 */
package com.rallavex.pawfit.constant

import android.graphics.drawable.Drawable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDrawableRes

class SafeZoneConstants {
    companion object {
        const val ZONE_TYPE_0 = 0

        const val ZONE_TYPE_1 = 1

        const val ZONE_TYPE_2 = 2

        const val ZONE_TYPE_3 = 3

        const val ZONE_TYPE_4 = 4

        const val ZONE_TYPE_5 = 5

        const val ZONE_TYPE_6 = 6

        const val ZONE_TYPE_7 = 7

    }

    /**
     * Each value is whatever getColor2 returns for the color resource ID, stored as an Int.
     */
    private val colorMapValue: Map<Int, Int> by lazy {
        mapOf(
            ZONE_TYPE_0 to R.color.colorIconOrange.getColor2(),
            ZONE_TYPE_1 to R.color.colorIconLightBlue.getColor2(),
            ZONE_TYPE_2 to R.color.colorIconPinkPurple.getColor2(),
            ZONE_TYPE_3 to R.color.colorIconBlueGray.getColor2(),
            ZONE_TYPE_4 to R.color.colorIconGreen.getColor2(),
            ZONE_TYPE_5 to R.color.colorIconPurple.getColor2(),
            ZONE_TYPE_6 to R.color.colorIconPink.getColor2(),
            ZONE_TYPE_7 to R.color.colorIconTeal.getColor2()
        )
    }
    val colorMap get() = colorMapValue

    /**
     * The map is built once per instance, so repeated reads of iconMap return the same Drawable
     * objects, and changes such as tint or bounds made through one caller are seen by others.
     */
    private val iconMapValue: Map<Int, Drawable> by lazy {
        mapOf(
            ZONE_TYPE_0 to R.drawable.ic_safe_home.getDrawableRes(),
            ZONE_TYPE_1 to R.drawable.ic_safe_pet.getDrawableRes(),
            ZONE_TYPE_2 to R.drawable.ic_safe_friend.getDrawableRes(),
            ZONE_TYPE_3 to R.drawable.ic_safe_pag.getDrawableRes(),
            ZONE_TYPE_4 to R.drawable.ic_safe_forest.getDrawableRes(),
            ZONE_TYPE_5 to R.drawable.ic_safe_coffee.getDrawableRes(),
            ZONE_TYPE_6 to R.drawable.ic_safe_shopping.getDrawableRes(),
            ZONE_TYPE_7 to R.drawable.ic_safe_vacation.getDrawableRes()
        )
    }

    val iconMap get() = iconMapValue
}
