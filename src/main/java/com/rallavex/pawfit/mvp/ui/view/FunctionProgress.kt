/*
 * Draws, as a filled wedge, the share of an oval that progress has not yet covered. onSizeChanged
 * stores the bounds, and each progress assignment triggers a redraw. onDraw clamps progress to
 * 0..1 and sweeps the remaining share clockwise so that the wedge ends at the top.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class FunctionProgress @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : View(context, attr, defStyle) {
    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }
    private var viewWidth = 0f
    private var viewHeight = 0f
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#B7695221")
    }
    private val arcBounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until the first size change has arrived.
        if (viewWidth == 0f || viewHeight == 0f) return
        arcBounds.set(0f, 0f, viewWidth, viewHeight)
        val currentProgress = progress.coerceAtLeast(0F).coerceAtMost(1F)
        // Progress of 0 or below draws nothing at all.
        if (currentProgress == 0f) return
        // Example: progress 0.25 gives a 270° sweep that starts at 0° (three o'clock) and ends at
        // 270° (top).
        val sweepAngle = (360 * (1 - currentProgress))
        // 绘制剩余部分的扇形，终点在顶部
        canvas.drawArc(
            /* oval = */ arcBounds,
            /* startAngle = */ 270F - sweepAngle,
            /* sweepAngle = */ sweepAngle,
            /* useCenter = */ true,
            /* paint = */ arcPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
    }
}
