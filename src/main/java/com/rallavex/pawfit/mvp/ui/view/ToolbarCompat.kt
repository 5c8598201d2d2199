package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDarkUtils

/**
 * The screens' title bar: background, title and navigation icon follow the light or dark theme.
 */
class ToolbarCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Applies the style of the current theme.
     */
    fun initStyle() {
        applyStyle(getDarkUtils().isDark())
    }

    fun applyDarkStyle() {
        applyStyle(true)
    }

    fun applyLightStyle() {
        applyStyle(false)
    }

    /**
     * Title colour of the current theme.
     */
    fun setupTitle() {
        setTitleTextColor(getDarkUtils().getTextPrimaryColor())
    }

    /**
     * Shows the back arrow (when the layout gives no icon) tinted in the current theme's text colour.
     */
    fun setupNavigation() {
        if (navigationIcon == null) {
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        }
        tintNavigation(getDarkUtils().getTextPrimaryColor())
    }

    private fun applyStyle(dark: Boolean) {
        val textColor: Int
        if (dark) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorBackgroundBlack))
            textColor = ContextCompat.getColor(context, R.color.colorTextPrimaryWhite)
        } else {
            setBackgroundColor(Color.WHITE)
            textColor = ContextCompat.getColor(context, R.color.colorTextPrimaryBlack)
        }
        setTitleTextColor(textColor)
        tintNavigation(textColor)
    }

    private fun tintNavigation(color: Int) {
        val icon = navigationIcon ?: return
        val wrapped = DrawableCompat.wrap(icon.mutate())
        DrawableCompat.setTint(wrapped, color)
        navigationIcon = wrapped
    }
}
