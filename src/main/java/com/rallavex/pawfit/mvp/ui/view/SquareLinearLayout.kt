/*
 * Lays out children like a LinearLayout, but forces itself square and draws a circular progress
 * ring. The ring is drawn in onDraw, before the children are drawn. Colours, stroke width and
 * starting progress come from the SquareLinearLayout styleable attributes. setProgressValue jumps
 * straight to a value. setProgressWithAni animates animatedProgress, which is the value onDraw
 * reads, through the UpdateAnimator listener.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout

import androidx.annotation.FloatRange

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.viewDpToPxEdit

import kotlin.jvm.JvmOverloads
import kotlin.math.abs

class SquareLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Converted from 8 dp unless slStrokeWidth overrides it.
     */
    private var strokeWidth: Int = viewDpToPxEdit(8f) // 画笔的宽度

    private var progressColor: Int = getColorForView(R.color.colorPrimaryDark) // 进度的颜色
    private var incompleteColor: Int = getColorForView(R.color.colorIncomplete) // 未完成的进度的颜色
    private var incompleteColorDark: Int = Color.parseColor("#2D2721") // 深色模式下未完成的进度的颜色

    @FloatRange(from = 0.0, to = 1.0)
    var progress: Float = 0f

    private var animator: ValueAnimator? = null

    /**
     * The value actually drawn; it can differ from progress while an animation runs.
     */
    private var animatedProgress: Float = 0.0f
    private var halfStrokeWidth = 0.0f

    init {
        paint.strokeCap = Paint.Cap.ROUND
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.SquareLinearLayout,
                defStyleAttr,
                0
            )

            val count = typedArray.indexCount
            // Walks only the attributes present, so each missing attribute keeps its field
            // default.
            for (i in 0 until count) {
                val attr = typedArray.getIndex(i)
                when (attr) {
                    R.styleable.SquareLinearLayout_slProgress ->
                        progress = typedArray.getFloat(attr, 0.0f)

                    R.styleable.SquareLinearLayout_slProgressColor ->
                        progressColor = typedArray.getColor(attr, progressColor)

                    R.styleable.SquareLinearLayout_slIncompleteColor ->
                        incompleteColor = typedArray.getColor(attr, incompleteColor)

                    R.styleable.SquareLinearLayout_slIncompleteColorDark ->
                        incompleteColorDark = typedArray.getColor(attr, incompleteColorDark)

                    R.styleable.SquareLinearLayout_slStrokeWidth ->
                        strokeWidth =
                            typedArray.getDimensionPixelOffset(attr, strokeWidth)

                }
            }
            typedArray.recycle()
        }
        paint.strokeWidth = strokeWidth.toFloat()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE

        animatedProgress = progress
        halfStrokeWidth = strokeWidth / 2.0f
        // ViewGroups skip onDraw unless this flag is cleared, so the ring would not appear without
        // it.
        this.setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bottom = measuredHeight - halfStrokeWidth
        val right = measuredWidth - halfStrokeWidth
        // 绘制未完成的进度
        paint.color = if (getDarkUtils().isDark()) incompleteColorDark else incompleteColor
        var arcRect = RectF(
            halfStrokeWidth,
            halfStrokeWidth,
            right,
            bottom
        )
        // The full 360° track is drawn first, so the progress arc is painted over it.
        canvas.drawArc(arcRect, 0f, 360f, false, paint)
        // 绘制完成的进度
        if (animatedProgress > 0.0f) {
            paint.color = progressColor
            arcRect = RectF(
                halfStrokeWidth,
                halfStrokeWidth,
                right, bottom
            )
            // Starts at -90°, which is 12 o'clock, and sweeps clockwise; progress 0.25 sweeps 90°
            // and ends at 3 o'clock.
            canvas.drawArc(arcRect, -90f, 360 * animatedProgress, false, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Reusing the width spec as the height spec makes the height follow the same constraints
        // as the width, giving a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * 无动画的设置进度值
     */
    fun setProgressValue(@FloatRange(from = 0.0, to = 1.0) newProgress: Float) {
        // Stops any running animation so it cannot overwrite the value set here.
        animator?.cancel()
        progress = newProgress
        animatedProgress = newProgress
        invalidate()
    }

    /**
     * 设置进度并使用动画
     */
    fun setProgressWithAni(@FloatRange(from = 0.0, to = 1.0) newProgress: Float) {
        animator?.cancel()
        this.progress = newProgress

        // Starts at -0.3, so the arc stays hidden until the value passes 0. Duration scales with
        // the target: 0.6 gives 300 ms, and 0 gives an immediate end.
        animator = ValueAnimator.ofFloat(-0.3f, newProgress).apply {
            addUpdateListener(UpdateAnimator())
            duration = (500 * newProgress).toLong()
            interpolator = AccelerateInterpolator()
        }
        animator?.start()

    }

    inner class UpdateAnimator : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            animatedProgress = animation.animatedValue as Float
            this@SquareLinearLayout.invalidate()
            // Detaches itself once the drawn value is within 1e-6 of the target, so the last frame
            // lands on progress.
            if (abs(animatedProgress - progress) < 0.000001) {
                animator?.removeUpdateListener(this)
            }
        }

    }

}
