/*
 * Wraps one AMap Marker behind IMarker, forwarding properties and actions to it, and setters
 * return this so calls can chain. Icon setters go through runSafely, which records for isIconSet
 * that an icon was attempted. Equality and hashing follow the wrapped marker, so two wrappers of
 * the same marker compare equal.
 */
package com.rallavex.amap

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Log
import android.view.View
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.MapLog

class DMarker(private val marker: Marker) : IMarker {

    companion object {

        const val TAG = "DMarker"

    }

    override fun getRotateAngle(): Float {
        return marker.rotateAngle
    }

    override fun setRotateAngle(value: Float): DMarker {
        marker.rotateAngle = value
        MapLog.log(TAG, "RotateAngle : ${marker.rotateAngle}")
        return this
    }

    /**
     * Recycles the passed bitmap after setIcon2 has built the descriptor from it, so the caller
     * must not draw or reuse that bitmap afterwards.
     */
    override fun setIconBitmap(value: Bitmap): DMarker {
        return setIcon2(value).apply {
            value.apply {
                recycle()
            }
        }
    }

    /**
     * Set by runSafely and never reset, so isIconSet stays true after the first icon attempt.
     */
    private var iconSet: Boolean = false

    private fun runSafely(call: () -> Unit) {
        try {
            call()
        } catch (throwable: Throwable) {
            // A failure is only logged; the icon still counts as set
            MapLog.log("Dmap setIcon", Log.getStackTraceString(throwable))
        }
        iconSet = true
    }

    override fun setIcon2(value: Bitmap): DMarker {
        runSafely {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(value))
        }
        return this
    }

    override fun setIconView(bitmapView: View): DMarker {
        runSafely {
            marker.setIcon(BitmapDescriptorFactory.fromView(bitmapView))
        }
        return this
    }

    override fun setZIndexValue(value: Float): DMarker {
        marker.zIndex = value
        return this
    }

    override fun getAlpha(): Float = marker.alpha

    override fun setAlpha(alpha: Float) {
        marker.alpha = alpha
    }

    override val position: ILatLng
        get() = marker.position.fromLatLng()

    override fun setPosition(latLng: ILatLng): DMarker {
        marker.position = latLng.toLatLng()
        return this
    }

    /**
     * A non-DMarker falls back to identity equality, and this agrees with hashCode, which also
     * uses the wrapped marker.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is DMarker) {
            marker == other.marker
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int = marker.hashCode()

    /**
     * Backed by the marker's object slot, so a value stored here is read back from the marker
     * itself.
     */
    override var tagValue: Any?
        get() = marker.`object`
        set(value) {
            marker.`object` = value
        }

    override fun setAnchor(x: Float, y: Float): DMarker {
        marker.setAnchor(x, y)
        return this
    }

    override fun getZIndexValue(): Float = marker.zIndex

    override val isInfoWindowShown: Boolean
        get() = marker.isInfoWindowShown

    override fun hideInfoWindow() {
        marker.hideInfoWindow()
    }

    override var isVisible: Boolean
        get() = marker.isVisible
        set(visible) {
            marker.isVisible = visible
        }

    override fun setAnchorPoint(anchor: PointF): DMarker {
        return setAnchor(anchor.x, anchor.y)
    }


    /**
     * Tests the marker's current position against the map's visible bounds at call time, so the
     * answer changes as the camera moves.
     */
    override fun isInVisibleRegion(map: IMap): Boolean {
        return if (map.projection.getVisibleRegion().getLatLngBounds().contains(marker.position.fromLatLng())) {
            true
        } else {
            false
        }
    }

    override fun isAdded(): Boolean = !marker.isRemoved

    override fun setToTop() {
        marker.setToTop()
    }

    /**
     * Backed by the marker's isFlat property, which setClickable writes as is.
     */
    override val isClickable: Boolean
        get() = marker.isFlat

    override fun setClickable(clickable: Boolean) {
        marker.isFlat = clickable
    }

    override fun remove() {
        marker.remove()
    }

    override fun showInfoWindow() {
        marker.showInfoWindow()
    }

    override val isIconSet: Boolean
        get() = iconSet

}
