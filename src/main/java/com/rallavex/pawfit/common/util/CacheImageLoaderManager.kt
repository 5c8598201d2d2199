/*
 * Builds Glide requests that carry a cache signature fixed for this instance and that stop
 * requesting URLs which have already failed. loadImage attaches a listener that records a failing
 * URL in a shared set when the caller flags the request. Later calls for that URL load a null
 * model instead. hasForbiddenCause separately checks a Glide failure for an HTTP 403 root cause.
 */
package com.rallavex.pawfit.common.util

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.startOfDay
import java.util.Calendar
import java.util.Collections
import java.util.HashSet

class CacheImageLoaderManager {

    companion object {
        const val TAG = "ImageLoaderManager"
    }

    /**
     * Synchronized so that listener callbacks and new loadImage calls can use it from different
     * threads. Entries are never removed, so a recorded URL stays blocked for as long as this
     * instance lives.
     */
    private val failedUrls: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * Computed once, on first use, from the current time adjusted through the date and startOfDay
     * extensions. Every request from this instance therefore shares one signature, and cached
     * images are reused until an instance computes a different key.
     */
    private val key: String by  lazy {
        val calendar: Calendar = calendarFromMillis(System.currentTimeMillis())
        calendar.date = 1
        calendar.startOfDay()
        calendar.timeInMillis.toString()
    }

    fun hasForbiddenCause(e: GlideException?): Boolean {
        if (e == null) {
            return false
        }
        val causes = e.rootCauses
        // True only if some root cause is an HttpException with status 403. A null exception or a
        // null cause list gives false.
        return causes?.any { (it as? HttpException)?.statusCode == 403 } ?: false
    }

    fun <T> loadImage(requestBuilder: RequestBuilder<T>, url: String, isRealEmpty: Boolean): RequestBuilder<T> {
        if (failedUrls.contains(url)) {
            // A null model lets Glide skip the network request for a URL that already failed.
            return requestBuilder.load(null as String?)
        }
        return requestBuilder.signature(ObjectKey(key))
            .listener(object : RequestListener<T> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<T>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A URL is remembered only when the caller passed isRealEmpty and Glide
                    // reported an exception.
                    if (isRealEmpty && e != null) {
                        failedUrls.add(url)
                    }
                    // Returning false lets Glide still apply its own failure handling to the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: T,
                    model: Any?,
                    target: Target<T>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .load(url)
    }

}
