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
        try {
            MapsInitializer.initialize(context.applicationContext, MapsInitializer.Renderer.LATEST) {
                MapLog.info(TAG, "renderer $it")
            }
        } catch (e: Throwable) {
            MapLog.error(TAG, "initialize failed $e")
        }
    }
}
