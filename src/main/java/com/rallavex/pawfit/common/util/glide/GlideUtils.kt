package com.rallavex.pawfit.common.util.glide

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Sets up the image loader once at application start, so the first screen's images don't pay
 * for it.
 */
object GlideUtils {
    @JvmStatic
    fun init(context: Context) {
        Glide.get(context.applicationContext)
    }
}
