package com.rallavex.imap

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View

/**
 * This marker never joins a map and always reports position zero. It ignores the anchor, icon,
 * position, rotation and z-index setters, so those getters keep their defaults.
 */
class EmptyMarker : IMarker {

    private var alpha: Float = 1.0f
    private var flat: Boolean = false
    private var infoWindowShown: Boolean = false
    private var rotation = 0f
    private var tag: Any? = null
    /**
     * Starts hidden while alpha starts fully opaque.
     */
    private var visible: Boolean = false
    private var zIndex: Float = 0f
    private var draggable: Boolean = false

    override fun getAlpha(): Float {
        return alpha
    }

    override fun setAlpha(value: Float) {
        alpha = value
    }

    /**
     * Always false, because this marker is never added.
     */
    override fun addToMap(map: IMap): Boolean {
        return false
    }

    override fun setAnchor(x: Float, y: Float): EmptyMarker {
        return this
    }

    override fun setAnchor(anchor: PointF): EmptyMarker {
        return this
    }

    override fun getPosition(): ILatLng {

        return ILatLng.zero()
    }

    override fun getRotateAngle(): Float {

        return rotation
    }

    override fun getTag(): Any? {

        return tag
    }

    override fun getZIndex(): Float {

        return zIndex
    }

    override fun isClickable(): Boolean {
        return flat
    }

    override fun isDraggable(): Boolean {
        return draggable
    }

    override fun isInfoWindowShown(): Boolean {
        return infoWindowShown
    }

    override fun isVisible(): Boolean {
        return visible
    }

    override fun remove() {

    }

    override fun setIconBitmap(bitmap: Bitmap): EmptyMarker {

        return this
    }

    override fun setIcon(bitmap: Bitmap): EmptyMarker {

        return this
    }

    override fun setIconView(view: View): EmptyMarker {

        return this
    }

    override fun setFlat(flat: Boolean) {
        this.flat = flat
    }

    override fun setPosition(latLng: ILatLng): EmptyMarker {

        return this
    }

    override fun setRotateAngle(rotateAngle: Float): EmptyMarker {

        return this
    }

    override fun setTag(tag: Any?) {
        this.tag = tag
    }

    /**
     * The value is dropped, so getZIndex stays 0.
     */
    override fun setZIndex(zIndex: Float): EmptyMarker {

        return this
    }

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun showInfoWindow() {

    }

    override fun hideInfoWindow() {

    }

    override fun remove2() {

    }
}
