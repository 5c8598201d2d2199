package com.rallavex.gmap

import android.content.Context
import com.google.android.gms.maps.MapsInitializer
import com.rallavex.imap.MapLog

/**
 * Initialises the Google Maps SDK once, when the application starts.
 */
object GMapIniter {

    private const val TAG = "GMapIniter"

    @JvmStatic
    fun init(context: Context) {
        val code = MapsInitializer.initialize(context.applicationContext, MapsInitializer.Renderer.LATEST) {
            MapLog.info(TAG, "renderer $it")
        }
        MapLog.info(TAG, "initialize $code")
    }
}
