/*
 * Tests whether a bitmap's top-left pixel is opaque black, and treats a recycled bitmap as black.
 */
package com.rallavex.pawfit.ext

import android.graphics.Bitmap

fun Bitmap.isArgb8888StartBlack(): Boolean {
    if (isRecycled) {
        return true
    }
    val color = getPixel(0, 0)
    return color == 0xff000000.toInt()
}
