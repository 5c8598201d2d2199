/*
 * A profile-list row that inflates ItemTextProfileBinding, with a title, a right arrow and a
 * divider line, and reads the tpTextTitle and tpTextArrowRightVisible attributes once in init. Its
 * colors are not set here but in applyTheme from IThemeView, which reads the current text, ripple
 * background, arrow and divider colors from getDarkUtils each time the theme is applied.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemTextProfileBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setTint
import kotlin.jvm.JvmOverloads

class TextProfileItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle), IThemeView, IThemeExclude {

    private val binding: ItemTextProfileBinding =
        ItemTextProfileBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.root
        attr?.let {
            val array = context.theme.obtainStyledAttributes(
                it,
                R.styleable.TextProfileItemView,
                defStyle,
                0
            )
            // Loops only over the attributes present in XML; the arrow is hidden with INVISIBLE,
            // so its space stays in the layout.
            for (i in 0 until array.indexCount) {
                when (val index = array.getIndex(i)) {
                    R.styleable.TextProfileItemView_tpTextArrowRightVisible -> {
                        binding.ivArrowRight.visibility =
                            if (array.getBoolean(index, true)) View.VISIBLE else View.INVISIBLE
                    }
                    R.styleable.TextProfileItemView_tpTextTitle -> {
                        binding.tvTitle.text = array.getString(index)
                    }
                }
            }
            // The TypedArray must be recycled after its values are read.
            array.recycle()
        }
    }

    /**
     * isInit is ignored, so the first application and every later one set the same four values
     * from getDarkUtils.
     */
    override fun applyTheme(isInit: Boolean) {
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.clRoot.background = getDarkUtils().getRippleBackground()
        binding.ivArrowRight.setTint(getDarkUtils().getArrowColor())
        binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())
    }

}
