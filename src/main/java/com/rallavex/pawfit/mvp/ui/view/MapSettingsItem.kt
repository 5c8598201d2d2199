/*
 * One row of a map settings list, made of a map icon, its name and a selection tick inflated from
 * ItemMapSettingsBinding. All three are filled from the MapSettingsItem styleable attributes at
 * construction. After that, only the tick can be changed, through setItemSelected. Theme changes
 * recolour just the name text with the current primary text colour.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemMapSettingsBinding
import com.rallavex.pawfit.ext.getDarkUtils

/**
 * 地图设置单项内容的Layout
 */
@StabilityInferred(parameters = MapSettingsItem.STABILITY_FLAGS)
class MapSettingsItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), IThemeView, IThemeExclude {
    companion object {
        const val STABILITY_FLAGS = 8
    }

    /**
     * Inflated with attachToParent set to true, so the row's views become direct children of this
     * ConstraintLayout.
     */
    private val binding =
        ItemMapSettingsBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.root
        if (attrs != null) {
            binding.run {
                val typeArray = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.MapSettingsItem,
                    defStyleAttr, 0
                )
                val n = typeArray.indexCount
                for (i in 0 until n) {
                    // 0: icon, 1: name, 2: selected state
                    when (val attr = typeArray.getIndex(i)) {
                        0 -> ivMap.setImageDrawable(
                            typeArray.getDrawable(
                                attr
                            )
                        )
                        1 -> tvMapName.text = typeArray.getString(
                            attr
                        )
                        // INVISIBLE rather than GONE keeps the tick's space in the layout while it
                        // is hidden.
                        2 -> ivSelected.visibility =
                            if (typeArray.getBoolean(attr, false)) VISIBLE else INVISIBLE
                    }
                }
                // Attributes left out of the XML do not appear in indexCount, so those views keep
                // their inflated defaults.
                typeArray.recycle()
            }
        }
        // This implementation ignores isInit, so construction and later theme changes run the same
        // recolouring.
        applyTheme(true)
    }

    override fun applyTheme(isInit: Boolean) {
        binding.tvMapName.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    /**
     * 设置选中状态
     * @param selected true为可见，反之隐藏
     *
     */
    fun setItemSelected(selected: Boolean) {
        binding.ivSelected.visibility = if (selected) VISIBLE else INVISIBLE
    }
}
