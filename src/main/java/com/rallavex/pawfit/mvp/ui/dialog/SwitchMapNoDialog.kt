package com.rallavex.pawfit.mvp.ui.dialog

import android.content.Context
import android.view.View
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.ui.view.IThemeExclude
import com.rallavex.pawfit.mvp.ui.view.IThemeView

/**
 * The map switch panel of the main screen, laid over the map in [rootView] (like
 * [ShareLocationNoDialog]). The main screen hides it when it leaves the map page, recolours it on
 * a theme change and releases it when it is destroyed.
 */
class SwitchMapNoDialog(private val context: Context, private val rootView: View) : IThemeView,
    IThemeExclude {

    val isShowing: Boolean
        get() = rootView.visibility == View.VISIBLE

    fun hide() {
        rootView.animate().cancel()
        rootView.visibility = View.GONE
    }

    override fun applyTheme(isInit: Boolean) {
        // The first theme pass runs before the panel was ever shown; later passes recolour it.
        if (isInit) return
        rootView.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    fun release() {
        rootView.setOnClickListener(null)
        hide()
    }
}
