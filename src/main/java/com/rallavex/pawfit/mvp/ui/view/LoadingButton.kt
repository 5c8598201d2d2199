/*
 * Button that swaps its text label for a spinning loading indicator and shows either an active or
 * a disabled background. Its text comes from the layout attribute or from setContent and is kept
 * in _content. process can replace that text for a while with a percentage, and refreshContent
 * puts the stored text back. applyTheme reapplies the background that matches isButtonEnabled.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewLoadingButtonBinding

@StabilityInferred(parameters = LoadingButton.STABILITY_FLAGS)
class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), IThemeExclude, IThemeView {
    companion object {
        const val STABILITY_FLAGS = 8
    }

    private val binding = ViewLoadingButtonBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * The setter pushes every assignment straight to the label; the initializer skips the setter,
     * so nothing is written to the label until text is assigned.
     */
    private var _content: String? = ""
        set(value) {
            field = value
            binding.tvContent.text = value
        }

    /**
     * Never null, even after setContent(null).
     */
    val content: String
        get() {
            return _content ?: ""
        }

    fun setContent(content: String?) {
        _content = content
    }

    /**
     * While true, the label is hidden, the indicator animates and clRoot is disabled so it cannot
     * be pressed again; false stops the animation and then reverses each step.
     */
    var isLoading: Boolean = false
        set(value) {
            field = value
            if (field) {
                binding.lvLoading.visibility = VISIBLE
                binding.tvContent.visibility = GONE
                binding.lvLoading.start()
                binding.clRoot.isEnabled = false
            } else {
                binding.lvLoading.stop()
                binding.lvLoading.visibility = GONE
                binding.tvContent.visibility = VISIBLE
                binding.clRoot.isEnabled = true
            }
        }

    private val buttonActiveRes
        get() = R.drawable.bg_active_button_with_state

    /**
     * Overwrites the label with a percentage, e.g. 42 shows "42%"; _content is left unchanged, so
     * refreshContent brings the text back.
     */
    var process: Int = 0
        set(value) {
            field = value
            binding.tvContent.text = String.format("%d%%", value)
        }

    /**
     * Sets this view's own enabled and clickable flags, unlike isLoading, which only touches
     * clRoot, and picks the matching background.
     */
    var isButtonEnabled : Boolean = true
        set(value) {
            field = value
            isEnabled = value
            isClickable = value
            if (value) {
                binding.clRoot.setBackgroundResource(buttonActiveRes)
            } else {
                binding.clRoot.setBackgroundResource(R.drawable.bg_disable_button)
            }
        }

    init {
        if (attrs != null) {
            val ta =
                context.theme.obtainStyledAttributes(attrs, R.styleable.LoadingButton, defStyleAttr, 0)
            val n = ta.indexCount
            for (i in 0 until n) {
                when (val index = ta.getIndex(i)) {
                    // Attribute 0 holds the button text
                    0 -> {
                        setContent(ta.getString(index))
                    }
                }
            }
            ta.recycle()
        }
        binding.lvLoading.setDuration(500)
        binding.lvLoading.setLoadingDrawable(R.drawable.ic_loading_white)
        binding.clRoot.setBackgroundResource(buttonActiveRes)
    }

    override fun applyTheme(isInit: Boolean) {
        // During initialisation init has already set the active background, so there is nothing to
        // redo.
        if (isInit) return
        if (isButtonEnabled) {
            binding.clRoot.setBackgroundResource(buttonActiveRes)
        } else {
            binding.clRoot.setBackgroundResource(R.drawable.bg_disable_button)
        }
    }

    /**
     * Restores the stored text after process has replaced it; a null _content clears the label.
     */
    fun refreshContent() {
        binding.tvContent.text = _content
    }
}
