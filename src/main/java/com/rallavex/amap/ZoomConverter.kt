package com.rallavex.amap

// Shifts zoom levels by a fixed offset of 0.3 in either direction.
object ZoomConverter {
    /**
     * For example, toAmapZoom(10f) gives 10.3f, and fromAmapZoom undoes it up to float rounding.
     */
    fun toAmapZoom(zoom: Float) = zoom + 0.3f
    fun fromAmapZoom(zoom: Float) = zoom - 0.3f
}
