/*
 * Shows one row of shared profile info, with a title, a content text, a right-side icon and a
 * divider line. Construction inflates the layout and reads the title text and the icon from the
 * PetProfileItemView styleable attributes. applyTheme recolours the texts and the divider from the
 * dark-mode utilities. Callers set and read the content text.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemShareProfileBinding
import com.rallavex.pawfit.ext.getDarkUtils

/**
 * 分享资料中的一行信息项: 标题、内容与右侧图标
 */

class ShareProfileItemView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IThemeView {
    // The two-argument inflate adds the inflated views to this RelativeLayout.
    private val binding = ItemShareProfileBinding.inflate(LayoutInflater.from(context), this)

    init {
        val view = binding.root
        if (null != attrs) {
            // Iterates only the attributes actually present, via indexCount and getIndex;
            // attributes outside these two cases are ignored.
            val array = context.theme.obtainStyledAttributes(attrs, R.styleable.PetProfileItemView, defStyleAttr, 0)
            val n = array.indexCount

            for (i in 0 until n) {
                when (val attr = array.getIndex(i)) {

                    R.styleable.PetProfileItemView_pawfitTitleText -> {

                        binding.tvTitle.text = array.getString(attr)
                    }
                    R.styleable.PetProfileItemView_pawfitRightDraw -> {

                        binding.ivPasswordIcon.setImageDrawable(array.getDrawable(attr))
                    }
                }
            }
            // Recycled once the values have been copied into the views.
            array.recycle()
        }
    }

    // isInit is not used; the colours are looked up again on every call.
    override fun applyTheme(isInit: Boolean) {
        binding.tvTitle.setTextColor(getDarkUtils().getTextSecondaryColor())

        binding.tvInfoContent.setTextColor(getDarkUtils().getTextPrimaryColor())

        binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())
    }

    val content: String
        get() = binding.tvInfoContent.text.toString()

    // Passing null clears the text.
    fun setContent(content: CharSequence?) {

        binding.tvInfoContent.text = content
    }
}
