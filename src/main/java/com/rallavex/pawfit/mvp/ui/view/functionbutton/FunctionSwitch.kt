/*
 * Shows one function button whose icon and spin animation follow its status and enabled flag. XML
 * attributes supply up to four drawables and the function id. Status changes go through the status
 * setter and enable changes through setButtonEnable, and both end in updateIcon, which picks the
 * drawable and starts or stops an endless rotation. canClick combines status with the enabled flag
 * for the parent's click rule.
 */
package com.rallavex.pawfit.mvp.ui.view.functionbutton

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewSwitchFunctionButtonBinding
import com.rallavex.pawfit.mvp.model.def.SwitchStatusDef
import com.rallavex.pawfit.mvp.model.jsonbean.SwitchStatus

/**
 * 功能开关按钮
 */
class FunctionSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding = ViewSwitchFunctionButtonBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Read from the styled attributes in init; stays 0 when no attribute supplies it.
     */
    var functionId: Int = 0
        private set

    private var activeIcon: Drawable? = null
    private var hiddenIcon: Drawable? = null
    private var loadingIcon: Drawable? = null
    private var defaultIcon: Drawable? = null

    private var rotateAnimator: ObjectAnimator? = null
    /**
     * Starts at 0, so a first assignment of 0 to status is ignored and does not refresh the icon.
     */
    private var lastStatus = 0
    private val switchStatus = SwitchStatus()

    @SwitchStatusDef
    var status: Int
        get() = switchStatus.status
        set(value) {
            // Skipping equal values keeps a running rotation from being recreated by repeated
            // assignments of the same status.
            if (value != lastStatus) {
                switchStatus.status = value
                updateIcon()
                lastStatus = value
            }
        }

    /**
     * True only for ALERT or READY while enabled; WAITING and every other status block the click.
     */
    val canClick: Boolean
        get() = (status == STATUS_ALERT || status == STATUS_READY) && this.isButtonEnabled

    private var buttonEnabled = true
    val isButtonEnabled: Boolean get() = buttonEnabled
    /**
     * Refreshes the icon at once, so a disabled switch shows defaultIcon and stops spinning.
     */
    fun setButtonEnable(value: Boolean) {
        buttonEnabled = value
        updateIcon()
    }

    init {
        attrs?.let {
            // The styled-attribute array is recycled after reading, below.
            val array = context.theme.obtainStyledAttributes(it, R.styleable.FunctionSwitch, defStyleAttr, 0)
            val indexCount = array.indexCount
            for (i in 0 until indexCount) {
                // indices within R.styleable.FunctionSwitch
                when (val attr = array.getIndex(i)) {
                    // Indices 0 to 3 fill the four drawables; an absent drawable leaves its field
                    // null.
                    0 -> array.getDrawable(attr)?.let { activeIcon = it }
                    1 -> array.getDrawable(attr)?.let { defaultIcon = it }
                    2 -> array.getDrawable(attr)?.let { loadingIcon = it }
                    3 -> array.getDrawable(attr)?.let { hiddenIcon = it }
                    // getInt returns -1 when the value is absent, which the check below turns into
                    // an IllegalArgumentException.
                    4 -> functionId = array.getInt(attr, -1)
                }
                if (functionId == -1) throw IllegalArgumentException("FunctionSwitch must be setting the tag!")
            }
            array.recycle()
        }
        // Runs even without attrs, so the initial icon matches the starting status and enabled
        // flag.
        updateIcon()
    }

    private fun updateIcon() {
        // The disabled state wins over status: the default icon is shown, and any rotation is
        // cancelled and reset to 0 degrees.
        if (!buttonEnabled) {
            binding.ivPasswordIcon.setImageDrawable(defaultIcon)
            rotateAnimator?.cancel()
            binding.ivPasswordIcon.rotation = 0F
            rotateAnimator = null
        } else {
            when (status) {
                2 -> binding.ivPasswordIcon.setImageDrawable(loadingIcon)
                STATUS_ALERT -> binding.ivPasswordIcon.setImageDrawable(activeIcon)
                8 -> binding.ivPasswordIcon.setImageDrawable(loadingIcon)
                else -> binding.ivPasswordIcon.setImageDrawable(hiddenIcon)
            }
            // Statuses 8 and 2 spin the icon one full turn every 2000 ms with a linear
            // interpolator, repeating without end. A new animator is created only when none exists
            // or the current one is not running.
            if ((status == 8 || status == 2)
            ) {
                rotateAnimator?.let {
                    if (!it.isRunning) {
                        ObjectAnimator.ofFloat(binding.ivPasswordIcon, "rotation", 0F, 360F).also { animator ->
                            animator.repeatCount = ObjectAnimator.INFINITE
                            animator.duration = 2000
                            animator.interpolator = LinearInterpolator()
                            animator.start()
                            rotateAnimator = animator
                        }
                    }
                } ?: ObjectAnimator.ofFloat(binding.ivPasswordIcon, "rotation", 0F, 360F).also { animator ->
                    animator.repeatCount = ObjectAnimator.INFINITE
                    animator.duration = 2000
                    animator.interpolator = LinearInterpolator()
                    animator.start()
                    rotateAnimator = animator
                }
            } else {
                // Any other status stops the spin and sets the icon back to 0 degrees.
                binding.ivPasswordIcon.rotation = 0F
                rotateAnimator?.cancel()
                rotateAnimator = null
            }
        }
    }

    companion object {
        const val TAG = "FunctionSwitch"
        /**
         * Named status values; the value 8, used by ExtensionFloatActionButton and updateIcon, has
         * no named constant here.
         */
        const val STATUS_UNSET = -1
        const val STATUS_IDLE = 0
        const val STATUS_READY = 1
        const val STATUS_WAITING = 2
        const val STATUS_SYNCING = 3
        const val STATUS_ALERT = 4

    }
}
