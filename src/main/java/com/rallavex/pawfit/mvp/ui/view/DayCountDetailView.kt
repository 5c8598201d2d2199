/*
 * Shows a floating label with a count and a time, centred horizontally on a given x position. show
 * sets the text, makes the label visible, centres it once layout is known and cancels any running
 * fade so it is fully opaque. hide fades the label's alpha to zero, then sets it GONE. The
 * animator field holds the running fade so that show, hide and detach can cancel it.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.databinding.LayoutDayCountDetailBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.is12HourFormat
import com.rallavex.pawfit.ext.newFormat
import java.util.Calendar
import kotlin.math.abs

class DayCountDetailView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle), IThemeView, IThemeExclude {
    private val binding =
        LayoutDayCountDetailBinding.inflate(LayoutInflater.from(context), this, true)


    private var animator: Animator? = null

    /**
     * The pattern is chosen once, when the view is constructed; "hh:mm" shows 12-hour time with no
     * AM/PM marker.
     */
    private val timeFormat = if (is12HourFormat()) {
        newFormat("hh:mm")
    } else {
        newFormat("HH:mm")
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    fun hide() {
        cancelAnimator()
        val target = 0f
        // The fade time scales with the remaining alpha: 0.4 gives 200 ms, and an already
        // transparent label gives 0, which sets it GONE at once.
        val duration = (500 * abs(target - binding.flDayCountDetail.alpha)).toLong()
        if (duration != 0L) {

            animator = ValueAnimator.ofFloat(alpha, target).apply {
                interpolator = LinearInterpolator()
                this.duration = duration
                addUpdateListener {
                    binding.flDayCountDetail.alpha = it.animatedValue as Float
                }
                // Leaves the label GONE and fully transparent once the fade ends.
                addOnEndCallback {
                    binding.flDayCountDetail.visibility = GONE
                    binding.flDayCountDetail.alpha = 0f
                }
                start()
            }
        } else {
            binding.flDayCountDetail.visibility = GONE
        }
    }

    fun show(pos: Float, hour: Calendar, data: Int) {
        binding.tvCount.text = "$data"
        binding.tvTime.text = timeFormat.format(hour.timeInMillis)
        binding.flDayCountDetail.visibility = VISIBLE
        // Width is only known after layout, so x is set in the layout callback: pos 300 with width
        // 80 gives x 260.
        ViewGlobal.doOnGlobalLayout(binding.flDayCountDetail) {
            binding.flDayCountDetail.x = pos - (binding.flDayCountDetail.width / 2)
        }
        cancelAnimator()
        binding.flDayCountDetail.alpha = 1f

    }

    override fun applyTheme(isInit: Boolean) {

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the fade so it no longer updates the label after the view leaves the window.
        cancelAnimator()
    }

}
