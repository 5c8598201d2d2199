/*
 * Helpers for an ImageView's look: they set or clear its image tint, switch a shared greyscale
 * color filter on or off, and set a bitmap only when it is present and not recycled, otherwise
 * clearing the image.
 */
package com.rallavex.pawfit.ext

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

import androidx.core.widget.ImageViewCompat

fun ImageView.clearTint() {
    ImageViewCompat.setImageTintList(this, null)
}

fun ImageView.setTintRes(colorId: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(getColorForView(colorId)))
}
fun ImageView.setTint(color: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
}
fun ImageView.setGrey(grey: Boolean) {
    if (grey) {
       this.colorFilter = greyFilter
    }else {
        this.colorFilter = null
    }
}

/**
 * Built once on first use and reused by every setGrey call; saturation 0 turns each pixel into its
 * grey level.
 */
private val greyFilter by lazy {
    val cm = ColorMatrix()
    cm.setSaturation(0f)
    ColorMatrixColorFilter(cm)
}

fun ImageView.setImageBitmapSafe(bitmap: Bitmap?) {
    val nonNullBitmap = bitmap ?: kotlin.run {
        this.setImageBitmap(null)
        return
    }
    // A recycled bitmap cannot be drawn, so the view is cleared instead.
    if (nonNullBitmap.isRecycled) {
        this.setImageBitmap(null)
        return
    }
    this.setImageBitmap(nonNullBitmap)
}
