/*
 * Tints a CardView's background with a single color for all states.
 */
package com.rallavex.pawfit.ext

import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView

/**
 * 重定义cardView背景色
 */
fun CardView.setBackgroundTint(@ColorInt color: Int) {
    backgroundTintList = ColorStateList.valueOf(color)
}
