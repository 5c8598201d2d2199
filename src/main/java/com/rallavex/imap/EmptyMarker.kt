/*
 * IMarker implementation with no map behind it: most setters do nothing and return this for
 * chaining, while a few fields keep local state. Alpha, tag, visibility and the clickable flag can
 * be written and read back. Position, anchor, icon, rotation and z-index setters are ignored, so
 * their getters keep their initial values.
 */
package com.rallavex.imap

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View

class EmptyMarker : IMarker {

    private var alpha: Float = 1.0f
    private var flat: Boolean = false
    private var infoWindowShown: Boolean = false
    private var rotation = 0f
    private var tag: Any? = null
    private var visible: Boolean = false
    private var zIndexValue: Float = 0f
    private var draggable: Boolean = false

    override fun getAlpha(): Float {
        return alpha
    }

    override fun setAlpha(value: Float) {
        alpha = value
    }

    override fun getZIndexValue(): Float {
        return zIndexValue
    }

    override fun isInVisibleRegion(map: IMap): Boolean {
        return false
    }

    override fun setAnchor(x: Float, y: Float): EmptyMarker {
        return this
    }

    override fun setAnchorPoint(anchor: PointF): EmptyMarker {
        return this
    }

    /**
     * Always the value from ILatLng.zero(), since setPosition stores nothing.
     */
    override val position: ILatLng
        get() = ILatLng.zero()

    override fun getRotateAngle(): Float {

        return rotation
    }

    override var tagValue: Any?
        get() = tag
        set(value) {
            this.tag = value
        }

    override val zIndex: Float?
        get() = zIndexValue

    /**
     * Backed by the field named flat, which only setClickable writes.
     */
    override val isClickable: Boolean
        get() = flat

    /**
     * Reads the draggable field, which nothing here sets, so this is always false.
     */
    override val isIconSet: Boolean
        get() = draggable

    override val isInfoWindowShown: Boolean
        get() = infoWindowShown

    override var isVisible: Boolean
        get() = visible
        set(value) {
            this.visible = value
        }

    /**
     * Does nothing; the marker keeps answering the same values after removal, and isAdded stays
     * false.
     */
    override fun remove() {

    }

    override fun setIconBitmap(bitmap: Bitmap): EmptyMarker {

        return this
    }

    override fun setIcon2(bitmap: Bitmap): EmptyMarker {

        return this
    }

    override fun setIconView(view: View): EmptyMarker {

        return this
    }

    override fun setClickable(flat: Boolean) {
        this.flat = flat
    }

    override fun setPosition(latLng: ILatLng): EmptyMarker {

        return this
    }

    override fun setRotateAngle(rotateAngle: Float): EmptyMarker {

        return this
    }

    /**
     * Ignored, so getZIndexValue and zIndex keep returning 0.
     */
    override fun setZIndexValue(zIndex: Float): EmptyMarker {

        return this
    }

    override fun showInfoWindow() {

    }

    override fun hideInfoWindow() {

    }

    /**
     * Never added, so isInVisibleRegion is false too.
     */
    override fun isAdded(): Boolean = false

    override fun setToTop() {

    }
}
