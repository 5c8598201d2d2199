package com.rallavex.pawfit.common.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * 把Drawable绘制成指定大小的Bitmap，不透明时使用RGB_565
 */
fun Drawable.toBitmap(w: Int = intrinsicWidth, h: Int = intrinsicHeight): Bitmap {
    val config = if (opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
    // Drawables with no intrinsic size report -1, and createBitmap throws for a non-positive width
    // or height.
    val bitmap = Bitmap.createBitmap(w, h, config)
    val canvas = Canvas(bitmap)
    // draw() paints within the bounds, so they are set to fill the bitmap. The Drawable keeps
    // these bounds after the call returns.
    setBounds(0, 0, w, h)
    draw(canvas)
    return bitmap
}
