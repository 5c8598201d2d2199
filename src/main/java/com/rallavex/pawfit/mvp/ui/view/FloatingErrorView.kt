/*
 * Shows an error banner that fades its own alpha in and out with a linear ValueAnimator lasting
 * 500 ms scaled by the distance still to travel. show picks a level that sets the card colour, the
 * reload icon and which listener receives the caller's callback, then fades in and may arm an Rx
 * timer that calls animateHide. The shown flag turns true only when a fade-in finishes and both
 * hide methods clear it, so reload clicks are ignored while the banner is appearing or leaving.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewFloatingErrorBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getColorForView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.abs

class FloatingErrorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    private val binding: ViewFloatingErrorBinding

    var tagClearOnShow: Any? = null


    /**
     * Level codes accepted by show; any other value leaves the previous colour, icon state and
     * listeners as they were.
     */
    companion object {
        const val LEVEL_RELOAD = 0

        const val LEVEL_ERROR = 1
        const val LEVEL_DISABLED = 2
    }

    init {

        binding = ViewFloatingErrorBinding.inflate(LayoutInflater.from(context), this, true)

        visibility = View.GONE
        alpha = 0f
        tagClearOnShow = null

        // These lambdas read shown and the listener fields only when a click happens, by which
        // time the property initializers declared below have run.
        binding.ivReload.onClick {
            if (shown) {
                refreshListener?.invoke()
            }
        }
        binding.cardRoot.onClick {
            mainListener?.invoke()
        }
    }

    private var animator: Animator? = null
    private var timer: Disposable? = null
    private var mainListener: (() -> Unit)? = null
    private var refreshListener: (() -> Unit)? = null

    private var shown: Boolean = false

    val icon: ImageView get() = binding.ivReload

    fun animateHide() {
        timer = timer?.disposeAndNull()
        tag = null
        tagClearOnShow = null
        animator?.cancel(); animator = null
        shown = false

        // Duration scales with the remaining opacity: from alpha 0.4 the fade-out takes 0.4 × 500
        // = 200 ms, and from 1 it takes 500 ms.
        val duration = (abs(0 - alpha) * 500).toLong()
        if (duration != 0L) {
            val to = 0f
            animator = ValueAnimator.ofFloat(alpha, to).apply {
                this@apply.interpolator = LinearInterpolator()
                this@apply.duration = duration
                this@apply.addUpdateListener {
                    alpha = it.animatedValue as Float
                }
                this@apply.addOnEndCallback {
                    visibility = GONE
                    alpha = 0f
                }
            }
            animator?.start()
        } else {
            // Already fully transparent (duration 0), so the view is hidden without an animation.
            visibility = GONE
        }


    }

    fun hideImmediately() {
        timer = timer?.disposeAndNull()
        tag = null
        tagClearOnShow = null
        animator?.cancel(); animator = null
        visibility = GONE
        alpha = 0f
        shown = false
    }

    /**
     * A showTime of zero or less, including the default -1, keeps the banner up until a hide
     * method is called.
     */
    fun show(
        message: String? = "", level: Int = LEVEL_RELOAD, showTime: Long = -1, mainListener: (() -> Unit)? = null
    ) {
        tagClearOnShow = null
        timer = timer?.disposeAndNull()
        // In each branch a null mainListener keeps whatever was set earlier for that role, while
        // the listener for the other role is cleared.
        when (level) {
            LEVEL_ERROR -> {
                binding.cardRoot.setCardBackgroundColor(getColorForView(R.color.colorInfoError))
                binding.ivReload.visibility = GONE
                refreshListener = null
                if (mainListener != null) {
                    this.mainListener = mainListener
                }
            }
            LEVEL_DISABLED -> {
                binding.cardRoot.setCardBackgroundColor(Color.parseColor("#A0A3AA"))
                binding.ivReload.visibility = GONE
                refreshListener = null
                if (mainListener != null) {
                    this.mainListener = mainListener
                }
            }
            // In reload mode the caller's callback goes to the reload icon, and card clicks do
            // nothing because mainListener is cleared.
            LEVEL_RELOAD -> {
                binding.cardRoot.setCardBackgroundColor(getColorForView(R.color.colorInfoError))
                binding.ivReload.visibility = View.VISIBLE
                this.mainListener = null
                if (mainListener != null) {
                    refreshListener = mainListener
                }
            }
        }
        // Visibility is set after this cancel, so the banner ends up visible whatever the
        // cancelled animation did when it ended.
        animator?.cancel()
        binding.tvErrorText.text = message ?: ""
        val alphaTo = 1f
        visibility = View.VISIBLE
        shown = false

        // From alpha 0 the fade-in takes 500 ms, and from 0.6 it takes (1 − 0.6) × 500 = 200 ms.
        // At alpha 1 the duration is 0 and the view is marked shown at once.
        val duration = ((alphaTo - alpha) * 500).toLong()
        if (duration != 0L) {
            animator = ValueAnimator.ofFloat(alpha, alphaTo).apply {
                this@apply.interpolator = LinearInterpolator()
                this@apply.duration = duration
                this@apply.addUpdateListener {
                    alpha = it.animatedValue as Float
                }
                this@apply.addOnEndCallback {
                    alpha = alphaTo
                    shown = true
                }
            }
            animator?.start()
        } else {
            alpha = alphaTo
            shown = true
        }

        // After showTime ms a single value arrives on the main thread and starts animateHide, and
        // errors are ignored. The timer starts together with the fade-in, so showTime includes the
        // fade-in time.
        if (showTime > 0) {
            timer = Observable.just(0).delay(showTime, TimeUnit.MILLISECONDS).observeOnMainThread().subscribe(
                {
                    animateHide()
                },
                {
                }
            )
        }
    }

    /**
     * Disposes the pending auto-hide so it cannot fire once the view has left the window; a
     * running fade is not cancelled here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tag = null
        tagClearOnShow = null
        timer = timer?.disposeAndNull()
    }

    fun setOnRefreshClickListener(listener: () -> Unit) {
        this.refreshListener = listener
    }
}
