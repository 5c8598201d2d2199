/*
 * Image view measured as a square whose side is the measured width, with a scale property that
 * applies one factor to both axes.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import kotlin.jvm.JvmOverloads

/**
 * 正方形 ImageView
 */
class SquareImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    var scale = 1F
        set(value) {
            scaleX = value
            scaleY = value
            field = value
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is replaced by the measured width, so a width of 120 px gives a 120 × 120 view.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
