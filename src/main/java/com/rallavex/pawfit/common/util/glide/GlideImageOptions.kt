package com.rallavex.pawfit.common.util.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestListener

/**
 * Options of one load. The host (activity, fragment or context) ties the request to its lifecycle;
 * without one the request follows the image view.
 */
class GlideImageOptions(val host: Any? = null) {

    @DrawableRes
    var placeholderRes: Int = 0
        private set

    @DrawableRes
    var errorRes: Int = 0
        private set

    var transformations: Array<out Transformation<Bitmap>> = emptyArray()
        private set

    /**
     * Part of the cache key: a new signature loads the image again even from the same model.
     */
    var signatureKey: Any? = null
        private set

    var requestListener: RequestListener<Drawable>? = null
        private set

    fun placeholder(@DrawableRes res: Int) {
        placeholderRes = res
    }

    fun error(@DrawableRes res: Int) {
        errorRes = res
    }

    fun transform(vararg transformations: Transformation<Bitmap>) {
        this.transformations = transformations
    }

    fun signature(key: Any?) {
        signatureKey = key
    }

    fun listener(listener: RequestListener<Drawable>) {
        requestListener = listener
    }
}
