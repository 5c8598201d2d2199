package com.rallavex.pawfit.common.util

import android.graphics.drawable.GradientDrawable

/**
 * Plain drawables made in code.
 */
object DrawableUtils {

    /**
     * A rectangle of one colour with corners of radius px.
     */
    @JvmStatic
    fun createColorDrawable(color: Int, radius: Float): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }
}
