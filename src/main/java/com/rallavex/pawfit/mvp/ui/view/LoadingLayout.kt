/*
 * Overlay view that inflates the loading layout and plays an animated GIF from the app assets in
 * its image view through GlideImageLoader. It also registers a click listener, which gives the
 * view its click handling.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideResource

@StabilityInferred(parameters = LoadingLayout.STABILITY_FLAGS)
class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    companion object {
        const val STABILITY_FLAGS = 0
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_loading, this, true)
        val view = findViewById<ImageView>(R.id.iv_loading)
        GlideImageLoader.load(view, GlideResource("file:///android_asset/loading.gif"))
        // Consumes clicks so they do not reach the views underneath
        setOnClickListener(this::onClick)
    }

    /**
     * Has no body; having a listener at all is what marks the layout clickable.
     */
    private fun onClick(v: View) {

    }
}
