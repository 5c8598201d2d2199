package com.rallavex.pawfit.mvp.ui.view

import com.rallavex.imap.IMap
import com.rallavex.imap.IOnCameraMoveListener

/**
 * Camera listener that reports, besides every move, each change of the map's zoom level.
 */
abstract class OnZoomLevelChangeListener(private val map: IMap) : IOnCameraMoveListener {

    private var lastZoomLevel = map.cameraPosition.zoom

    override fun onCameraMove() {
        val zoomLevel = map.cameraPosition.zoom
        if (zoomLevel != lastZoomLevel) {
            lastZoomLevel = zoomLevel
            onZoomLevelChange(zoomLevel)
        }
    }

    abstract fun onZoomLevelChange(zoomLevel: Float)
}
