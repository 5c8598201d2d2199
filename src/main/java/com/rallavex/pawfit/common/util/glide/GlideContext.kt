package com.rallavex.pawfit.common.util.glide

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Where a Glide request takes its lifecycle from.
 */
sealed class GlideContext {

    abstract fun requestManager(): RequestManager

    /**
     * Requests follow the view's host (its fragment or activity).
     */
    class ViewContext(private val view: View) : GlideContext() {
        override fun requestManager(): RequestManager = Glide.with(view)
    }
}
