/*
 * Shifts zoom levels by an offset derived from the device's screen density, which is read once,
 * lazily, and then cached; toDpiZoom and fromDpiZoom undo each other.
 */
package com.rallavex.osmmap

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.log2

class ZoomConverter(context: Context) {

    private val screentDpi by lazy {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        DisplayMetrics().apply {
            wm.defaultDisplay.getRealMetrics(this)
        }.densityDpi
    }

    /**
     * The offset grows by one for each doubling of densityDpi.
     */
    private fun dpiZoomOffset(): Float = (log2(screentDpi.toDouble()) - 7.139001).toFloat()

    fun toDpiZoom(zoom: Float): Float {
        return zoom  + dpiZoomOffset()
    }

    fun fromDpiZoom(zoom: Float): Float {
        return zoom - dpiZoomOffset()
    }

}
