package com.rallavex.osmmap

import com.rallavex.imap.IUiSettings
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay

/**
 * Rotation is osmdroid's rotation gesture overlay on the map view; osmdroid has no tilt, so tilt
 * is only remembered.
 */
class OSMUISettings(private val mapView: MapView) : IUiSettings {

    override var isRotateGesturesEnabled: Boolean
        get() = mapView.overlayManager.filterIsInstance<RotationGestureOverlay>().any { it.isEnabled }
        set(value) {
            mapView.overlayManager.filterIsInstance<RotationGestureOverlay>().forEach { it.isEnabled = value }
        }

    override var isTiltGesturesEnabled: Boolean = false
}
