/*
 * Measures a string's width with a Paint by summing the advance widths of its characters; null or
 * empty input gives 0.
 */
package com.rallavex.pawfit.ext

import android.graphics.Paint

/**
 * 测量文本宽度
 */
fun Paint.measureTextWidth(str: String?): Float {
    if (str.isNullOrEmpty()) {
        return 0f
    }
    val widthArray = FloatArray(str.length)
    getTextWidths(str, widthArray)
    return widthArray.sum()
}
