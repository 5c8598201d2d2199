/*
 * Recolors a drawable in place, to gray or a tint, or renders it into a new bitmap of a chosen
 * size.
 */
package com.rallavex.pawfit.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.makeGrayscale(): Drawable {
    // mutate() gives this drawable its own state, so the filter does not reach other drawables
    // that share it.
    val drawable = mutate()
    val matrix = ColorMatrix()
    matrix.setSaturation(0F)
    drawable.colorFilter = ColorMatrixColorFilter(matrix)
    return drawable
}

fun Drawable.tint(@ColorInt colorInt: Int): Drawable {
    val drawable = mutate()
    DrawableCompat.setTint(drawable, colorInt)
    return drawable
}

fun Drawable.toBitmap(w: Int = intrinsicWidth, h: Int = intrinsicHeight): Bitmap {
    // Anything not fully opaque needs ARGB_8888 to keep alpha; opaque drawables use the smaller
    // RGB_565.
    val config = if (opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
    val bitmap = Bitmap.createBitmap(w, h, config)
    val canvas = Canvas(bitmap)
    setBounds(0, 0, w, h)
    draw(canvas)
    return bitmap
}
