package com.rallavex.gmap

/**
 * convert zoom between Google Map Zoom and iMap
 *
 */
object ZoomConverter {

    /**
     * Each call moves zoom by exactly 0.2 and never clamps the result.
     */
    const val zoomStep = 0.2f

    fun zoomOut(zoom: Float): Float {
        return zoom - zoomStep
    }

    fun zoomIn(zoom: Float): Float {
        return zoom + zoomStep
    }
}
