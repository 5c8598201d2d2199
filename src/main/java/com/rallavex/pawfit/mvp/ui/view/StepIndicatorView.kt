package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils

/**
 * The step bar of the register and reset flows: one rounded segment per step, the steps up to
 * the current one filled. Steps count from 0, so setCurrentStep(1) of 3 fills two of three.
 */
class StepIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var stepCount = 0
    private var currentStep = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val segment = RectF()

    fun setStepCount(count: Int) {
        stepCount = count.coerceAtLeast(0)
        invalidate()
    }

    fun setCurrentStep(step: Int) {
        currentStep = step
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (stepCount == 0 || width == 0 || height == 0) return
        val gap = height.toFloat()
        val segmentWidth = (width - gap * (stepCount - 1)) / stepCount
        val radius = height / 2f
        for (i in 0 until stepCount) {
            paint.color = if (i <= currentStep) {
                getColor2(R.color.colorPrimaryDark)
            } else {
                getDarkUtils().getDecLineColor()
            }
            val left = i * (segmentWidth + gap)
            segment.set(left, 0f, left + segmentWidth, height.toFloat())
            canvas.drawRoundRect(segment, radius, radius, paint)
        }
    }
}
