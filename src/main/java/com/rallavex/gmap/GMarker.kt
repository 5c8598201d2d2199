/*
 * Adapts a Google Maps Marker to IMarker, forwarding most properties straight to it. Positions go
 * through toILatLng and toGLatLng with the provider's current map type at the moment of each call.
 * Rotation angles are mirrored between the two conventions. The wrapper keeps its own flags for
 * removal and for whether an icon has been set.
 */
package com.rallavex.gmap

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.ViewUtils

class GMarker(
    private val mapTypeProvider: GMapTypeProvider,
    private val marker: Marker
) : IMarker {

    /**
     * Reported by isIconSet. It is set by runSafely, which every icon setter goes through.
     */
    private var ready = false

    /**
     * Swallows any Throwable from the call, then sets ready whether the call returned or threw.
     */
    private fun runSafely(call: () -> Unit) {
        try {
            call()
        } catch (ignore: Throwable) {

        }
        ready = true
    }

    override fun getAlpha(): Float = marker.alpha

    override fun setAlpha(alpha: Float) {
        marker.alpha = alpha
    }
    override val isClickable: Boolean
        get() = marker.isFlat
    override val isIconSet: Boolean
        get() = ready
    override fun getZIndexValue(): Float = marker.zIndex
    override val isInfoWindowShown: Boolean
        get() = marker.isInfoWindowShown
    override val position: ILatLng
        get() = marker.position.toILatLng(mapTypeProvider.currentGmapType
        )
    /**
     * The two angles run in opposite directions: a marker rotation of 90 reads as 270, and
     * setRotateAngle maps 270 back to 90.
     */
    override fun getRotateAngle(): Float = 360f - marker.rotation
    override var tagValue: Any?
        get() = marker.tag
        set(value) {
            marker.tag = value
        }

    /**
     * Reads the map's visible bounds on every call and tests the marker's converted position
     * against them.
     */
    override fun isInVisibleRegion(map: IMap): Boolean {
        val latLngBounds = map.projection.getVisibleRegion().getLatLngBounds()
        return if (latLngBounds.contains(
                marker.position.toILatLng(mapTypeProvider.currentGmapType
                )
            )
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Wrappers around the same Google marker are equal and, through hashCode, hash alike, so they
     * count as one key in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is GMarker) {
            marker == other.marker
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int = marker.hashCode()

    override fun hideInfoWindow() {
        marker.hideInfoWindow()
    }

    /**
     * Google's Marker can't tell whether it was removed, so the wrapper keeps that itself.
     */
    private var removed = false

    /**
     * After this, isAdded stays false, since nothing resets removed.
     */
    override fun remove() {
        removed = true
        marker.remove()
    }

    override fun isAdded(): Boolean = !removed

    override fun setToTop() {
        // Float.MAX_VALUE places the marker above any other z-index until setZIndexValue replaces
        // it.
        marker.zIndex = Float.MAX_VALUE
    }

    override fun setAnchor(x: Float, y: Float): GMarker = apply {
        marker.setAnchor(x, y)
    }

    override fun setAnchorPoint(anchor: PointF): GMarker = setAnchor(anchor.x, anchor.y)

    override fun setClickable(value: Boolean) {
        marker.isFlat = value
    }

    override fun setIcon2(bitmap: Bitmap): GMarker = apply {
        runSafely {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
        }
    }

    /**
     * The bitmap is recycled right after the icon is made from it, so the caller must not use it
     * again.
     */
    override fun setIconBitmap(bitmap: Bitmap): GMarker = setIcon2(bitmap).apply {
        bitmap.recycle()
    }

    override fun setIconView(view: View): GMarker {

        // ViewUtils renders the view to a bitmap first. Unlike in setIconBitmap, that bitmap is
        // not recycled here.
        return setIcon2(with(ViewUtils) { view.getViewBitmap() })
    }

    override fun setPosition(latLng: ILatLng): GMarker = apply {
        marker.position =
            latLng.toGLatLng(mapTypeProvider.currentGmapType
            )
    }

    override fun setRotateAngle(rotateAngle: Float): GMarker = apply {

        this.marker.rotation = 360f - rotateAngle
    }

    override var isVisible: Boolean
        get() = marker.isVisible
        set(value) {
            marker.isVisible = value
        }

    override fun setZIndexValue(zIndex: Float): GMarker = apply {
        marker.zIndex = zIndex
    }

    override fun showInfoWindow() {
        this.marker.showInfoWindow()
    }
}
