/*
 * Shows an address row in two forms: a collapsed text, or an expanded text with a turned arrow.
 * setContent fills both forms from the same content. The view inflates its layout into itself and
 * starts collapsed. applyTheme, from IThemeView, picks its background, text colors, arrow tint and
 * divider color through getDarkUtils().
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemAddrInfoBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setTint

@StabilityInferred(parameters = 0)
class AddressItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
): ConstraintLayout(context, attr, defStyle), IThemeView {

    /**
     * With attachToParent set to true, the inflated children become direct children of this
     * ConstraintLayout.
     */
    private val binding = ItemAddrInfoBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Every new instance starts in the collapsed form.
        setExpand(false)
    }

    override fun applyTheme(isInit: Boolean) {
        binding.clRoot.setBackgroundResource(getDarkUtils().pickRes(R.drawable.ripple_bg_white, R.drawable.ripple_bg_dark))
        binding.tvTitle.setTextColor( getDarkUtils().pickColor(
            getColorForView(R.color.colorTextPrimaryDisable),
            getColorForView(R.color.colorTextPrimaryWhite)
        ))
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvExpAddr.setTextColor(getDarkUtils().getTextSecondaryColor())
        getDarkUtils().tintImage(binding.ivArrowRight, lightColor = getDarkUtils().getArrowTint())
        binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())
    }

    /**
     * Reads the collapsed text view. setContent keeps this text equal to the expanded one.
     */
    fun getContent() = binding.tvContent.text.toString()

    fun setContent(content: CharSequence?) {
        binding.tvContent.text = content
        // Both views get the same text, so toggling setExpand shows the same address in either
        // form.
        binding.tvExpAddr.text = content
    }

    fun setExpand(expand: Boolean) {
        // Expanded turns the arrow 90 degrees, shows the expanded text and removes the collapsed
        // one from the layout with GONE. Collapsed reverses all three steps.
        if (expand) {
            binding.ivArrowRight.rotation = 90f
            binding.tvExpAddr.visibility = VISIBLE
            binding.tvContent.visibility = GONE
        } else {
            binding.ivArrowRight.rotation = 0f
            binding.tvExpAddr.visibility = GONE
            binding.tvContent.visibility = VISIBLE
        }
    }
}
