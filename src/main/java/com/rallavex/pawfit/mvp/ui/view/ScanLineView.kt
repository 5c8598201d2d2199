/*
 * Draws a scan-line bitmap centred horizontally and moves it down and back up the view while an
 * animation runs. startAnimation drives progress and asks for redraws, onSizeChanged supplies the
 * size, and onDraw places the bitmap from both.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.toBitmap

class ScanLineView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    private val lineDrawable: Bitmap? by lazy { getDrawableRes(R.drawable.ic_scan_qr_line)?.toBitmap() }

    private val shapePaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    private var animator: ValueAnimator? = null

    private var progress = 0f
    private var viewWidth = 0
    private var viewHeight = 0

    val w get() = viewWidth
    val h get() = viewHeight


    fun startAnimation() {
        // Runs from 0 to 1 and back to 0, repeating until stopAnimation cancels it, so the line
        // sweeps down and then up in each cycle.
        val animator = ValueAnimator.ofFloat(0f, 1f, 0f)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener {
            animator.interpolator = LinearInterpolator()
            animator.duration = 4500
            progress = it.animatedValue as Float
            invalidate()
        }
        animator.start()
        this.animator = animator
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        lineDrawable?.apply {
            // At progress 0 the bitmap touches the top, and at 1 its bottom edge touches the
            // view's bottom. With a view height of 800 and a 20 px bitmap, progress 0.5 places it
            // at 390.
            canvas.drawBitmap(this,(viewWidth - width) / 2f,  (viewHeight - height) * progress, shapePaint)
        }

    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

}
