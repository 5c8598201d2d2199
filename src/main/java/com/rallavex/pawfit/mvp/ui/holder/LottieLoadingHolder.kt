package com.rallavex.pawfit.mvp.ui.holder

import android.graphics.drawable.Animatable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * Shows and hides a screen's loading layout, running its animated images only while it shows.
 * Calls before [attach] do nothing.
 */
class LottieLoadingHolder {

    private var loadingView: View? = null

    fun attach(view: View) {
        loadingView = view
    }

    fun show() {
        val view = loadingView ?: return
        view.visibility = View.VISIBLE
        forEachAnimatable(view) { it.start() }
    }

    fun hide() {
        val view = loadingView ?: return
        forEachAnimatable(view) { it.stop() }
        view.visibility = View.GONE
    }

    private fun forEachAnimatable(view: View, action: (Animatable) -> Unit) {
        if (view is ImageView) {
            (view.drawable as? Animatable)?.let(action)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                forEachAnimatable(view.getChildAt(i), action)
            }
        }
    }
}
