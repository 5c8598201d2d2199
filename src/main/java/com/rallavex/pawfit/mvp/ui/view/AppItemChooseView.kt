/*
 * A selectable list row with an icon, a title, a right arrow and a divider line. Colours come from
 * two paths: applyTheme reads them from getDarkUtils, while setCurrentDarkMode picks fixed
 * resources from an isDark flag. Both paths honour textEnabled, so a disabled title stays dimmed
 * after a theme change. init reads the icon, title and divider options from XML and hides the icon
 * unless an icon-related attribute was given.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemAppChooseBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes

class AppItemChooseView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle), IThemeView, IThemeExclude {

    /**
     * attachToRoot is true, so the row's views are added to this layout at inflation.
     */
    private val binding: ItemAppChooseBinding =
        ItemAppChooseBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * This is remembered so that both theme paths can re-apply the enabled or disabled title
     * colour.
     */
    private var textEnabled = true

    /**
     * This starts true and init sets it true again. The arrow's visibility comes from the layout
     * until setItemSelcted is called.
     */
    private var selected = true

    /**
     * The title colour is refreshed through setTextEnable, so it keeps the current enabled state.
     */
    override fun applyTheme(isInit: Boolean) {
        binding.clRoot.background = getDarkUtils().getRippleBackground()
        setTextEnable(textEnabled)
        binding.vDecLine.setBackgroundColor(
            getDarkUtils().getDecLineColor()
        )
    }

    fun setCurrentDarkMode(isDark: Boolean) {
        binding.clRoot.background = getDrawableRes(if (isDark) R.drawable.ripple_bg_dark else R.drawable.ripple_bg_white)
        binding.vDecLine.setBackgroundColor(
            this.getColorForView(if (isDark) R.color.colorProfileDecLineDark else R.color.colorProfileDecLine
            )
        )
        // A disabled title uses the Alpha60 colour resources for the chosen mode.
        if (textEnabled) {
            binding.tvTitle.setTextColor(
                this.getColorForView(if (isDark) R.color.colorTextPrimaryWhite else R.color.colorTextPrimaryBlack
                )
            )
        } else {
            binding.tvTitle.setTextColor(
                this.getColorForView(if (isDark) R.color.colorTextPrimaryWhiteAlpha60 else R.color.colorTextPrimaryBlackAlpha60
                )
            )
        }
    }

    val isItemSelected: Boolean
        get() = selected

    fun setItemSelcted(value: Boolean) {
        this.selected = value
        // INVISIBLE keeps the arrow's space, so the title does not shift when the row is selected
        // or unselected.
        binding.ivArrowRight.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    /**
     * This changes only the title colour, not whether the view is enabled or clickable.
     */
    fun setTextEnable(enable: Boolean) {
        textEnabled = enable
        binding.tvTitle.setTextColor(
            if (textEnabled) getDarkUtils().getTextPrimaryColor() else getDarkUtils().getTextDisabledColor()
        )
    }

    var title: CharSequence?
        get() = binding.tvTitle.text
        set(value) {
            binding.tvTitle.text = value
        }

    init {
        val root = binding.root
        if (attr != null) {
            val array: TypedArray = context.theme.obtainStyledAttributes(
                attr, R.styleable.AppItemChooseView, defStyle, 0
            )
            // This tracks whether XML addressed the icon at all; if it did not, the icon is hidden
            // after the loop.
            var isSetIcon = false
            for (i in 0 until array.indexCount) {
                when (val index = array.getIndex(i)) {
                    R.styleable.AppItemChooseView_ChooseIcon -> {
                        binding.ivIcon.setImageDrawable(
                            array.getDrawable(
                                index
                            )
                        )
                        isSetIcon = true
                    }

                    R.styleable.AppJoinCardView_JoinCardIcon -> {
                        binding.ivIcon.setImageDrawable(
                            array.getDrawable(
                                index
                            )
                        )
                    }

                    R.styleable.AppItemChooseView_AppChooseTitle -> {
                        binding.tvTitle.text = array.getString(index)
                    }

                    R.styleable.AppItemChooseView_ChooseOffset -> {
                        // ChooseOffset true, which is also the fallback, hides the icon, and false
                        // shows it. Either way it counts as addressing the icon, so the hide after
                        // the loop is skipped.
                        binding.ivIcon.isVisible = !array.getBoolean(index, true)
                        isSetIcon = true
                    }

                    R.styleable.AppItemChooseView_ChooseUnderline -> {
                        // The divider is shown when the attribute cannot be read as a boolean.
                        binding.vDecLine.isVisible = array.getBoolean(index, true)
                    }

                }
            }
            array.recycle()
            // With attributes present but no icon attribute, the icon is hidden.
            if (!isSetIcon) {
                binding.ivIcon.isVisible = false
            }
        } else {
            // A row created from code, with no attributes, shows no icon.
            binding.ivIcon.isVisible = false
        }
        selected = true
    }
}
