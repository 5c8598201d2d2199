package com.rallavex.pawfit.mvp.ui.dialog

import android.content.Context
import android.view.View
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.ui.view.IThemeExclude
import com.rallavex.pawfit.mvp.ui.view.IThemeView

/**
 * The map switch panel of the main screen, laid over the map in [rootView] (like
 * [ShareLocationNoDialog]). The main screen hides it when it leaves the map page, colours it at its
 * start and on a theme change and releases it when it is destroyed.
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
        // The panel is visible from the start, so the first theme pass colours it as well.
        rootView.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    fun release() {
        rootView.setOnClickListener(null)
        hide()
    }
}
