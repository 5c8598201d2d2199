/*
 * Draws a function tile whose look follows an integer status and an enabled flag. Every change
 * from setStatus, setButtonEnable, attaching to a window or a theme change goes through refreshUi,
 * which sets the icon tint and alpha, the title colour, the background shadow and the status
 * overlay. refreshUi then starts or stops a looping spin of the loading icon. The status is held
 * in a SwitchStatus object, and lastStatus lets setStatus drop repeated values. The single
 * animator is cancelled on detach and rebuilt on attach.
 */
package com.rallavex.pawfit.mvp.ui.view.functionbutton

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewNeoSwitchFunctionButtonBinding
import com.rallavex.pawfit.ext.toSecondText
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.SwitchStatus
import com.rallavex.pawfit.mvp.ui.view.IThemeExclude
import com.rallavex.pawfit.mvp.ui.view.IThemeView
import com.rallavex.pawfit.mvp.ui.view.ShadowDrawable

class NeoFunctionSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    IThemeView,
    IThemeExclude {

    companion object {
        const val STATUS_UNSET = -1
        const val STATUS_IDLE = 0
        const val STATUS_ENABLED = 1
        const val STATUS_LOADING = 2
        const val STATUS_ERROR = 3
        const val STATUS_ON = 4

        const val TAG = "NeoFunctionSwitch"
    }

     /**
      * Inflated with this FrameLayout as parent, so the child views exist before the init block
      * and refreshUi use them.
      */
     val binding: ViewNeoSwitchFunctionButtonBinding =
        ViewNeoSwitchFunctionButtonBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Read from the nwfFunctionId attribute and stays 0 when no attributes are given. In STATUS_ON
     * a value of 4 hides the timer overlay.
     */
    var functionId: Int = 0
        private set
    /**
     * 当前按钮开启状态 显示显示金圈 计时和info状态
     */

    private val switchStatus = SwitchStatus()

    /**
     * 记录上次的状态 尽量不重复的刷新
     */
    private var lastStatus = STATUS_IDLE
    /**
     * Shown only in STATUS_ON for function ids other than 4, and only when it is nonzero; a zero
     * leaves the previous text. Assigning it does not redraw, so the new value appears on the next
     * refreshUi.
     */
    var time: Long = 0
    private var buttonEnabled = true
    /**
     * Background for the loading and ON states. All three shadows use a 5dp corner radius and a
     * 2dp shadow radius, and each view builds them once.
     */
    private val selectedShadow = ShadowDrawable.Builder()
        .setBgColor(this.getColorForView(R.color.colorPrimaryDark))
        .setShapeRadius(this.viewDpToPxEdit(5f)).setShadowRadius(this.viewDpToPxEdit(2f))
        .build()
    private val whiteShadow = ShadowDrawable.Builder()
        .setBgColor(this.getColorForView(R.color.white))
        .setShapeRadius(this.viewDpToPxEdit(5f)).setShadowRadius(this.viewDpToPxEdit(2f))
        .build()
    private val darkShadow = ShadowDrawable.Builder()
        .setBgColor(this.getColorForView(R.color.colorCardDark))
        .setShapeRadius(this.viewDpToPxEdit(5f)).setShadowRadius(this.viewDpToPxEdit(2f))
        .build()
    /**
     * Holds the only spinner animation. It is null while the button is disabled, while the status
     * is neither loading nor 8, and after detach.
     */
    private var animator: ObjectAnimator? = null

    /**
     * True only for STATUS_ON or STATUS_ENABLED; buttonEnabled is not consulted.
     */
    val canClick: Boolean
        get() = getStatus() == STATUS_ON || getStatus() == STATUS_ENABLED

    init {
        if (attrs != null) {
            val array = context.theme
                .obtainStyledAttributes(attrs, R.styleable.NeoFunctionSwitch, defStyleAttr, 0)
            val count = array.indexCount
            for (i in 0 until count) {
                // Loops only over the attributes set in XML, so any attribute left out keeps its
                // default.
                when (array.getIndex(i)) {
                    R.styleable.NeoFunctionSwitch_nwfIcon -> {
                        binding.ivIcon.setImageDrawable(array.getDrawable(i))
                    }
                    R.styleable.NeoFunctionSwitch_nwfFunctionId -> {
                        functionId = array.getInt(i, -1)
                    }
                    R.styleable.NeoFunctionSwitch_nwfTitle -> {
                        binding.tvFunctionName.text = array.getString(i)
                    }
                }
                // Runs after every attribute. functionId becomes -1 only when nwfFunctionId
                // resolves to the -1 fallback passed to getInt; leaving the attribute out keeps it
                // at 0 and throws nothing.
                if (functionId == -1) {
                    throw IllegalArgumentException("NeoFunctionSwitch must be setting the tag!")
                }
            }
            binding.cardBg.setLayerType(LAYER_TYPE_SOFTWARE, null)
            // All reads must happen before recycle, because the array is handed back after this
            // call.
            array.recycle()
        }
        // Runs even without attributes, so the initial state is drawn.
        refreshUi()
    }

    private fun getNormalDrawbleAuto(): Drawable {
        // The !! throws if selectDrawable returns null.
        return getDarkUtils().selectDrawable(whiteShadow, darkShadow)!!
    }

    private fun refreshUi() {
        // A disabled button overrides any status. Because of the early return the final animator
        // block is skipped, so the spinner has to be stopped here.
        if (!buttonEnabled) {
            binding.flStatus.visibility = GONE
            binding.tvFunctionName.setTextColor(getDarkUtils().getTextDisabledColor())
            binding.ivIcon.setTint(getDarkUtils().getTextDisabledColor())
            binding.ivLoading.rotation = 0f
            binding.cardBg.background = getNormalDrawbleAuto()
            animator?.cancel()
            animator = null
            return
        }

        when (getStatus()) {
            // Status 8 is drawn exactly like STATUS_LOADING: the spinner shows, the timer is
            // hidden and the icon sits at 20% alpha on the selected background.
            STATUS_LOADING, 8 -> {
                binding.ivLoading.visibility = VISIBLE
                binding.flStatus.visibility = VISIBLE
                binding.tvTime.visibility = GONE
                binding.tvFunctionName.setTextColor(this.getColorForView(R.color.colorWhiteAlpha20))
                binding.ivIcon.setTint(this.getColorForView(R.color.white))
                binding.ivIcon.alpha = 0.2f
                binding.cardBg.background = selectedShadow
            }

            STATUS_ON -> {
                binding.ivLoading.visibility = GONE
                binding.ivIcon.setTint(this.getColorForView(R.color.white))
                binding.cardBg.background = selectedShadow
                // With functionId 4, ON shows as a plain selected tile with a fully opaque icon
                // and white text; other ids show the dimmed icon with the timer overlay.
                if (functionId == 4) {
                    binding.flStatus.visibility = GONE
                    binding.ivIcon.alpha = 1f
                    binding.tvFunctionName.setTextColor(this.getColorForView(R.color.white))
                } else {
                    binding.ivIcon.alpha = 0.2f
                    binding.flStatus.visibility = VISIBLE
                    binding.tvFunctionName.setTextColor(
                        this.getColorForView(R.color.colorWhiteAlpha20
                        )
                    )
                    binding.tvTime.visibility = VISIBLE
                    if (time != 0L) {
                        binding.tvTime.text = time.toSecondText()
                    }
                }
            }

            else -> {
                // Idle, enabled, error, unset and any other value share the normal look, using the
                // theme's text colour.
                binding.ivIcon.alpha = 1f
                binding.flStatus.visibility = GONE
                binding.tvFunctionName.setTextColor(getDarkUtils().getTextPrimaryColor())
                binding.ivIcon.setTint(getDarkUtils().getTextPrimaryColor())
                binding.cardBg.background = getNormalDrawbleAuto()
            }
        }

        if (getStatus() == 8 || getStatus() == STATUS_LOADING) {
            // A new animator is built only when none is running, so repeated refreshes while
            // loading do not restart the spin. Each turn takes 1200 ms and repeats without end.
            if (animator == null || !animator!!.isRunning) {
                animator = ObjectAnimator.ofFloat(binding.ivLoading, "rotation", 0f, 360f)
                    .apply {
                    repeatCount = ValueAnimator.INFINITE
                    duration = 1200
                    interpolator = LinearInterpolator()
                    start()
                }
            }
        } else {
            // Resetting the rotation keeps the icon upright the next time it is shown.
            binding.ivLoading.rotation = 0f
            animator?.cancel()
            animator = null
        }
    }

    /**
     * The stored status is kept while the button is disabled, so enabling it again redraws that
     * status.
     */
    fun setButtonEnable(enabled: Boolean) {
        buttonEnabled = enabled
        refreshUi()
    }

    fun isButtonEnabled() = buttonEnabled

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the spinner cancelled in onDetachedFromWindow if the status is still loading or
        // 8.
        refreshUi()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    override fun applyTheme(isInit: Boolean) {
        // Skips the initial theme pass; later calls recolour the text, the tint and the shadow.
        if (isInit) return
        refreshUi()
    }

    fun getStatus() = switchStatus.status

    /**
     * Compares with lastStatus, not the stored status, so a first call with STATUS_IDLE
     * (lastStatus's starting value) neither stores nor draws anything.
     */
    fun setStatus(status: Int) {
        if (status == lastStatus) {
            return
        }
        switchStatus.status = status
        refreshUi()
        lastStatus = status
    }
}
