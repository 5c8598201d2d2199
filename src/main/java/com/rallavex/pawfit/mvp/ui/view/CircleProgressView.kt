/*
 * Draws a filled background circle that grows and shrinks with an animation, plus a progress ring
 * on top once the circle is fully grown. animateIn and animateOut move animFraction through a
 * ValueAnimator. The companion helpers store each frame's value and invalidate. onDraw reads
 * animFraction, progress and the size kept by onSizeChanged. Starting a new animation cancels the
 * running one.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit
import kotlin.math.min

class CircleProgressView : View {
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attributeSet, defStyleAttr) {
        // Attributes are read only when the view is inflated with an AttributeSet; otherwise the
        // colors and sizes stay 0.
        if (attributeSet != null) {
            var a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.CircleProgressView, defStyleAttr, 0)
            // Only attributes present in the XML are visited: index 0 is the background color, 1
            // the ring color, 2 the background diameter and 3 the ring stroke width. Property
            // initializers have already run before this body, so these values are not overwritten.
            for (index in 0 until a.indexCount) {
                when (val indexTag = a.getIndex(index)) {
                    0 -> bgPaint.color = a.getColor(indexTag, 0)
                    1 -> {
                        color = a.getColor(indexTag, 0)
                        paint.color = color
                    }
                    2 -> bgSize = a.getDimensionPixelOffset(indexTag, 0).toFloat()
                    3 -> {
                        strokeWidth = a.getDimensionPixelOffset(indexTag, 0).toFloat()
                        paint.strokeWidth = strokeWidth
                    }
                }
            }
            a.recycle()
        }
    }

    private var width = 0
    private var height = 0
    private var color = 0
    private var strokeWidth = 0F
    private var bgSize = 0F
    /**
     * Cancelled before a new one starts, so two animators never write animFraction at once.
     */
    private var animator: Animator? = null

    // 动画进度 0 开始 1 结束
    private var animFraction = 0F
    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG).apply { this.strokeCap = Paint.Cap.ROUND;style = Paint.Style.STROKE } }
    private val bgPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG).apply { this.style = Paint.Style.FILL_AND_STROKE } }

    var progress = 0F
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Length of a full 0-to-1 run in milliseconds; partial runs scale it by the distance left.
     */
    val bgDuration = 300L

    fun animateIn() {
        animator?.cancel()
        // Starts from the current fraction so reversing mid-way is smooth; e.g. at 0.4 the grow
        // takes 300 × 0.6 = 180 ms.
        val fraction = animFraction
        if (fraction.isNearlyEqualFloat(1F)) return
        animator = ValueAnimator.ofFloat(fraction, 1F).apply {
            duration = (bgDuration * (1 - fraction)).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener { updateFractionGrow(this@CircleProgressView, it) }
            start()
        }
    }

    fun animateOut() {
        animator?.cancel()
        val fraction = animFraction
        if (fraction.isNearlyEqualFloat(0F)) return
        animator = ValueAnimator.ofFloat(fraction, 0F).apply {
            // At fraction 0.4 the shrink takes 300 × 0.4 = 120 ms.
            duration = (bgDuration * fraction).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener { updateFractionShrink(this@CircleProgressView, it) }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Uses the smaller side for both x and y, so the drawing sits in the top-left square of
        // the view.
        val maxSize = min(width, height).toFloat()
        val center = maxSize / 2
        val minSize = bgSize / 2
        // The radius goes linearly from bgSize/2 to half the square; e.g. a 200 px side, bgSize 40
        // and fraction 0.5 give 20 + 80 × 0.5 = 60.
        canvas.drawCircle(center, center, minSize + ((center - minSize) * animFraction), bgPaint)
        // The ring appears only at full expansion, so it is hidden while either animation runs.
        if (animFraction >= 1.0) {
            //四边留出半个线宽加 4dp 的边距
            val strokeRight = maxSize - (strokeWidth / 2 + viewDpToPxEdit(4F))
            val strokeLeft = strokeWidth / 2 + viewDpToPxEdit(4F)
            // The sweep starts at 12 o'clock (-90°) and runs clockwise; progress 0.25 draws a
            // quarter ring.
            canvas.drawArc(RectF(strokeLeft, strokeLeft, strokeRight, strokeRight), -90F, 360 * progress, false, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Kept for onDraw; these private fields shadow View's width and height inside this class.
        width = w
        height = h
    }

    companion object{
        /**
         * The grow and shrink updates both copy the animated value into animFraction and redraw.
         */
        private fun updateFractionGrow(view: CircleProgressView, animation: ValueAnimator) {
            view.animFraction = animation.animatedValue as Float
            view.invalidate()
        }

        private fun updateFractionShrink(view: CircleProgressView, animation: ValueAnimator) {
            view.animFraction = animation.animatedValue as Float
            view.invalidate()
        }
    }
}
