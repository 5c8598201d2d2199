/*
 * getSize widens the line's metrics around the text's vertical centre to fit the drawable. draw
 * moves the drawable so that its middle lands on that centre.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/**
 * Image span drawn centred on the text line instead of on its baseline.
 */
class CenteredImageSpan(context: Context, @DrawableRes drawableRes: Int) : ImageSpan(context, drawableRes) {

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fontMetrics = paint.fontMetricsInt
            val fontHeight = fontMetrics.descent - fontMetrics.ascent
            val center = fontMetrics.ascent + fontHeight / 2
            // Example: ascent -20 and descent 6 give centre -7, so a 30 px image sets ascent -22
            // and descent 8.
            fm.ascent = center - rect.height() / 2
            fm.top = fm.ascent
            fm.descent = center + rect.height() / 2
            fm.bottom = fm.descent
        }
        // The width is bounds.right, so the bounds are expected to start at 0.
        return rect.right
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val d = drawable
        canvas.save()
        val fontMetrics = paint.fontMetricsInt
        // y is the baseline. Half of (descent + ascent) from it is the text's middle, and half the
        // image height is taken off to reach the image's top.
        val transY = y + (fontMetrics.descent + fontMetrics.ascent) / 2 - d.bounds.height() / 2
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
