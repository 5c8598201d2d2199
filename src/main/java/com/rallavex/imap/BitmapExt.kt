/*
 * Returns a new bitmap scaled by the same factor on both axes, with filtering.
 */
package com.rallavex.imap

import android.graphics.Bitmap
import android.graphics.Matrix

fun Bitmap.scaleBitmap(scale: Float): Bitmap {
    val matrix = Matrix()
    matrix.postScale(scale, scale) //长和宽放大缩小的比例
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
}
