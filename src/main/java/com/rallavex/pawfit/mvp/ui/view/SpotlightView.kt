/*
 * Draws a spotlight beam: a trapezoid whose top edge spans the middle 20% of the width and whose
 * bottom edge spans the full width. It is filled with a top-to-bottom gradient from startColorLazy
 * to endColorLazy. onSizeChanged records the size and builds the shader, and onDraw clips the
 * shape to the top fraction of the height. startAnimation drives that fraction from 0 to 1 so the
 * beam is revealed downward.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import kotlin.jvm.JvmOverloads

class SpotlightView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attr, defStyle) {

    private val paintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val startColorLazy = lazy {
        Color.parseColor("#33FFFFFF")
    }

    private val endColorLazy = lazy {
        Color.parseColor("#00FFFFFF")
    }

    /**
     * Starts at 1 so the whole beam shows before any animation runs; 0 clips everything away.
     */
    private var fraction = 1F

    private var viewWidth: Float = 0F
    private var viewHeight: Float = 0F
    /**
     * Kept so a new startAnimation can cancel the running animator, leaving only one animator
     * writing fraction.
     */
    private var animator: Animator? = null

    private val path = Path()

    fun resetProgress() {
        fraction = 0F
    }

    fun startAnimation(time: Long) {
        fraction = 0F
        animator?.cancel()
        animator = null
        animator = ValueAnimator.ofFloat(0F, 1F).apply {
            addUpdateListener { update ->
                interpolator = LinearInterpolator()
                duration = time
                fraction = update.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only the top viewHeight * fraction rows are painted; with height 200 and fraction 0.5
        // the clip ends at y = 100.
        canvas.clipRect(0F, 0F, viewWidth, viewHeight * fraction)
        // 首先确定好左右位置的差距
        val delta = viewWidth * 0.2F
        path.reset()
        // With width 100, delta is 20, so the top edge runs from x = 40 to x = 60 while the bottom
        // runs from 0 to 100.
        path.moveTo((viewWidth - delta) / 2F, 0f)
        path.lineTo((viewWidth + delta) / 2F, 0f)
        path.lineTo(viewWidth, viewHeight)
        path.lineTo(0f, viewHeight)
        path.close()
        canvas.drawPath(path, paintLazy.value)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
        // Rebuilt on every size change because the gradient's end point depends on the current
        // height; until the first size change both sizes are 0 and nothing is drawn.
        val linearGradient = LinearGradient(
            viewWidth / 2F,
            0F,
            viewWidth / 2F,
            viewHeight,
            startColorLazy.value,
            endColorLazy.value,
            Shader.TileMode.CLAMP
        )
        paintLazy.value.shader = linearGradient
    }
}
