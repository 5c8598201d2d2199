/*
 * Turns a GlideResource and GlideImageOptions into one Glide request. RequestOptions gather the
 * placeholder, error image, transformations and signature, each only when the options set it. The
 * request manager is taken from the options' host, or from the view when there is none. The
 * listener, if any, is attached before the load goes into the view.
 */
package com.rallavex.pawfit.common.util.glide

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

/**
 * Loads images into views through Glide with the given options.
 */
object GlideImageLoader {

    @JvmStatic
    @JvmOverloads
    fun load(view: ImageView, resource: GlideResource, options: GlideImageOptions = GlideImageOptions()) {
        var requestOptions = RequestOptions()
        // Zero means unset, because no valid resource id is zero.
        if (options.placeholderRes != 0) {
            requestOptions = requestOptions.placeholder(options.placeholderRes)
        }
        if (options.errorRes != 0) {
            requestOptions = requestOptions.error(options.errorRes)
        }
        // One transformation is applied as is. Two or more are chained in order through
        // MultiTransformation. With none, no transform is added.
        when (options.transformations.size) {
            0 -> {}
            1 -> requestOptions = requestOptions.transform(options.transformations[0])
            else -> requestOptions = requestOptions.transform(MultiTransformation(*options.transformations))
        }
        options.signatureKey?.let {
            requestOptions = requestOptions.signature(ObjectKey(it))
        }
        var request = requestManager(view, options.host)
            .load(resource.model)
            .apply(requestOptions)
        options.requestListener?.let {
            request = request.listener(it)
        }
        request.into(view)
    }

    private fun requestManager(view: ImageView, host: Any?): RequestManager {
        // FragmentActivity is also an Activity and a Context, so the narrower types are tested
        // first. Any other host, null included, falls back to the view.
        return when (host) {
            is Fragment -> Glide.with(host)
            is FragmentActivity -> Glide.with(host)
            is Activity -> Glide.with(host)
            is Context -> Glide.with(host)
            else -> Glide.with(view)
        }
    }
}
