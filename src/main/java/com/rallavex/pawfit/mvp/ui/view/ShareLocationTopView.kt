/*
 * Shows a banner whose background pulses between two greens for as long as it is shown. show
 * starts an endlessly repeating colour animator. hide and window detachment both cancel the
 * animator and reset the animating flag. The view starts hidden.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.rallavex.pawfit.R

class ShareLocationTopView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var colorStart: Int = Color.parseColor("#93d800")

    private var colorEnd: Int = Color.parseColor("#abed20")

    /**
     * 防止重复启动动画
     */
    private var animating = false

    /**
     * 动画
     */
    private var animator: Animator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_share_location_top, this)

        gravity = Gravity.CENTER
        orientation = VERTICAL

        // Starts hidden with no animator running.
        hide()
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    fun show() {
        // Repeated show calls are ignored until hide or detachment resets the flag.
        if (animating) return
        animating = true

        cancelAnimator()
        visibility = VISIBLE
        // Sets the first colour at once, so the banner does not show a stale background before the
        // first animation frame.
        setBackgroundColor(colorStart)
        // The keyframes run green to light green, hold light green, then return. The cycle ends on
        // its starting colour, so each repeat continues without a jump.
        animator = ValueAnimator.ofArgb(
            colorStart,
            colorEnd,
            colorEnd,
            colorStart
        ).apply {
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(::updateBackgroundColor)
            duration = 2 * DateUtils.SECOND_IN_MILLIS
            start()
        }
    }

    private fun updateBackgroundColor(valueAnimator: ValueAnimator) {
        // animatedValue is an ARGB Int because the animator was built with ofArgb.
        setBackgroundColor(valueAnimator.animatedValue as Int)
    }

    fun hide() {
        animating = false
        cancelAnimator()
        visibility = GONE
    }

    // Cancels the endless animator once the view leaves the window; visibility is left unchanged.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimator()
        animating = false
    }
}
