/*
 * A round icon button whose background colour, shadow and logo tint are all chosen by status. Each
 * select* method sets status, and its setter reruns refreshStyle. applyTheme reruns it as well, so
 * a theme switch recolours the button while keeping its status. The XML attributes scfv_logo and
 * scfv_logoPadding are applied once in init, before the first styling.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.VCircleFunctionBinding
import com.rallavex.pawfit.ext.clearTint
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.viewDpToPxEdit

class CircleFunctionView @JvmOverloads constructor(
        context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attr, defStyle), IThemeView, IThemeExclude {
    companion object {
        const val PRIMARY = 1
        const val NORMAL = 0
        const val SECONDARY = 2
        const val TERTIARY = 3
        const val NONE = -1
    }

    private val binding = VCircleFunctionBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Starts at NORMAL. The private setter means only the select* methods change it, and setting
     * the same value again still restyles.
     */
    var status: Int = 0
        private set(value) {
            field = value
            refreshStyle()
        }

    init {
        binding.root
        if (attr != null){
            val typedArray = context.theme.obtainStyledAttributes(
                    attr,R.styleable.CircleFunctionView,defStyle,0
            )
            // Visits only the attributes actually given in XML, so any attribute left unset keeps
            // the layout default. The typed array is recycled after the loop.
            typedArray.apply {
                val size = indexCount
                for (i in 0 until size){
                    when (val index = getIndex(i)) {
                        R.styleable.CircleFunctionView_scfv_logo -> {
                            binding.ivLogo.setImageDrawable(getDrawable(index))
                        }

                        R.styleable.CircleFunctionView_scfv_logoPadding -> {
                            var padding = getDimensionPixelOffset(index, 0)
                            // A negative dimension is clamped, so -4px becomes 0 on all four
                            // sides.
                            if (padding < 0) {
                                padding = 0
                            }
                            binding.ivLogo.setPadding(
                                    padding,
                                    padding,
                                    padding,
                                    padding
                            )
                        }
                    }
                }
                recycle()
            }
        }
        // First styling, done with the NORMAL status.
        applyTheme(true)
    }

    private fun refreshStyle() {
        // PRIMARY and TERTIARY share the dark primary background and differ only in tint: white
        // versus no tint. NONE tints with the style black colour, while NORMAL and any unlisted
        // value tint with the style white colour.
        when (status) {
            PRIMARY -> {
                setItemBackground(this.getColorForView(R.color.colorPrimaryDark))
                binding.ivLogo.setTint(Color.WHITE)
            }
            TERTIARY -> {
                setItemBackground(this.getColorForView(R.color.colorPrimaryDark))
                binding.ivLogo.clearTint()
            }
            SECONDARY -> {
                setItemBackground(this.getColorForView(getDarkUtils()
                .pickRes(R.color.white,R.color.colorFunctionDark)))
                binding.ivLogo.clearTint()
            }
            NONE -> {
                setItemBackground(this.getColorForView(getDarkUtils().selectRes(R.color.white,R.color.colorFunctionDark)))
                binding.ivLogo.setTint(getDarkUtils().styleBlackColor())
            }
            else -> {
                setItemBackground(this.getColorForView(getDarkUtils().selectRes(R.color.white,R.color.colorFunctionDark)))
                binding.ivLogo.setTint(getDarkUtils().styleWhiteColor())
            }
        }
    }

    private fun setItemBackground(color: Int) {
        // Rebuilds the shadowed background of the item root in the given colour, with a
        // text_shadow-coloured shadow and a 4dp size value.
        ShadowDrawable.setShadowDrawable(binding.cvItemRoot,
                2,
                color,
                0,
                this.getColorForView(R.color.text_shadow),
                viewDpToPxEdit(4f),
                0,
                0
        )
    }

    override fun applyTheme(isInit: Boolean) {
        refreshStyle()
    }

    fun selectPrimary() {
        status = PRIMARY
    }

    fun selectTertiary() {
        status = TERTIARY
    }

    fun selectNone() {
        status = NONE
    }

    fun selectNormal() {
        status = NORMAL
    }

    fun selectSecondary() {
        status = SECONDARY
    }

    /**
     * Takes pixels and applies them as given. Unlike the XML path, it does not clamp negative
     * values.
     */
    fun setLogoPadding(pd:Int){
        binding.ivLogo.setPadding(
            pd,pd,pd,pd
        )
    }

    fun setLogoRes(@DrawableRes logoRes:Int){
        binding.ivLogo.setImageResource(logoRes)
    }
}
