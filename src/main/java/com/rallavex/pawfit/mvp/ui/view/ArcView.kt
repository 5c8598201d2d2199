/*
 * Draws a white filled shape: a quadratic arc whose ends sit at heightPercent of the height, plus
 * a rectangle filling everything below that line.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ArcView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : View(context, attr, defStyle) {

    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.FILL
            this.color = Color.WHITE
        }
    }

    var heightPercent = 1f
        set(value) {
            field = value
            invalidate()
        }

    private var width = 0f

    private var height = 0f

    /**
     * Evaluated at construction while width is still 0, so it starts at 0; a positive value pushes
     * the arc's ends past the left and right edges.
     */
    var out = width / 2

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mPath = Path().apply {
            // With height 100 and heightPercent 0.4, the ends land at y 41 and the control point
            // at y -40, so the curve's midpoint is at y 0.5.
            val r = (1 - heightPercent) * 2
            moveTo(-out, height + 1)
            val h = heightPercent * height
            quadTo(width / 2, r * height - height, width + out, height + 1)
            offset(0f, h - height)
        }
        canvas.drawPath(mPath, paint)
        // Extends one pixel past the bottom, matching the arc's end points.
        canvas.drawRect(RectF(0f, height * heightPercent, width, height + 1), paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w.toFloat()
        height = h.toFloat()
        invalidate()
    }

}
