/*
 * Extends ICover with a marker's position, icon, anchor, rotation, alpha, z-order, visibility and
 * info window controls. Most setters return the marker for chaining, while setAlpha, setClickable
 * and setNullableZIndex return nothing.
 */
package com.rallavex.imap

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View

interface IMarker : ICover {
    /**
     * Defaults to null, so an implementation that doesn't override it reports no z-index here,
     * even though getZIndexValue must still return a Float.
     */
    val zIndex: Float?
        get() = null

    var tagValue: Any?
    val isClickable: Boolean
    val isIconSet: Boolean
    val isInfoWindowShown: Boolean
    var isVisible: Boolean
    val position: ILatLng

    fun setPosition(latLng: ILatLng) : IMarker

    fun isInVisibleRegion(map: IMap) : Boolean
    fun setAnchor(x: Float, y: Float) : IMarker

    fun setAnchorPoint(anchor: PointF) : IMarker

    fun setAlpha(alpha: Float)

    fun setClickable(clickable: Boolean)

    fun setRotateAngle(rotateAngle: Float) : IMarker

    fun getRotateAngle(): Float

    fun setIcon2(bitmap: Bitmap): IMarker

    fun setIconBitmap(bitmap: Bitmap): IMarker

    fun setIconView(view: View): IMarker

    /**
     * The default ignores iconScale and forwards the bitmap to setIcon2; only an override can
     * apply the scale.
     */
    fun setIconWithScale(bitmap: Bitmap, iconScale: Float): IMarker {
        return setIcon2(bitmap)
    }

    fun getAlpha(): Float

    fun getZIndexValue(): Float

    /**
     * The default does nothing, so the value is dropped unless an implementation overrides it;
     * setZIndexValue is the required non-null setter.
     */
    fun setNullableZIndex(value: Float?) {

    }

    fun setZIndexValue(zIndex: Float) : IMarker

    fun showInfoWindow()

    fun hideInfoWindow()

    fun setToTop()

    /**
     * True while the marker is on its map: added and not removed yet.
     */
    fun isAdded(): Boolean
}
