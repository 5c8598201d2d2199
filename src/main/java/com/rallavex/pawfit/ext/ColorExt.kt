/*
 * Converts a color int to opaque gray with weighted RGB channels. The input alpha is ignored.
 */
package com.rallavex.pawfit.ext

import androidx.annotation.ColorInt

/**
 * 转化为灰度颜色
 */
fun @receiver:ColorInt Int.toGrayscale() : Int {
    val r = (and(0xFF0000) shr 16).toFloat()
    val g = (and(0x00FF00) shr 8).toFloat()
    val b = (and(0x0000FF)).toFloat()
    // The weights sum to 1.0, so white, 255 in each channel, stays 255.
    val grey = (0.44 * r + 0.45 * g + 0.11 * b).toInt()
    val alpha = 0xFF
    return alpha shl 24 or (grey shl 16 or (grey shl 8 or grey))
}
