/*
 * Marker overlay for a MockMapView. It keeps the icon bitmap, anchor, position, rotation, alpha
 * and info-window state, and redraws the view when the icon, anchor, position or rotation changes.
 * It holds its owning MockMap to reach the info-window adapter. showInfoWindow asks that adapter
 * for a view and passes it to the view's showInfoWindow, while hiding and removal go through the
 * view's hideInfoWindow. A marker draws only when its position is valid, an icon is set and the
 * visible flag is on.
 */
package com.rallavex.imap.mockmap

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.ViewUtils
import com.rallavex.imap.scaleBitmap

class MockMarker(private val owner: MockMap, mockMapView: MockMapView) : MockCover(mockMapView),
    IMarker {
    private var infoWindowEnabled = false
    private var icon: Bitmap? = null
    /**
     * Defaults to (1, 1) until setAnchor is called.
     */
    private var anchor = PointF(1f, 1f)
    private var latLng = ILatLng.zero()
    private var infoWindowShown = false
    private var rotation = 0f
    private var alpha = 1f
    private var iconRes: Int? = null
    /**
     * Holds whatever setNullableZIndex receives: the icon scale from addMarker or
     * setIconWithScale, or the value from setZIndexValue. The zIndex property returns it.
     */
    private var scale: Float? = null
    /**
     * Set true by runSafely after every icon call, even one that threw; it is not read in this
     * class.
     */
    private var iconUpdated = false

    override val position: ILatLng
        get() = latLng

    fun getIcon(): Bitmap? {
        return icon
    }

    fun getIconRes(): Int? {
        return iconRes
    }

    override val isIconSet: Boolean
        get() = icon != null

    override fun getAlpha(): Float {
        return alpha
    }

    override fun getRotateAngle(): Float {
        return rotation
    }

    /**
     * Alpha, clickable and nullable z-index setters do not invalidate the view, so their values
     * show only at the next redraw.
     */
    override fun setAlpha(value: Float) {
        alpha = value
    }

    /**
     * Writes both the base z-index used for sorting and scale, so zIndex reads back the same
     * value.
     */
    override fun setZIndexValue(value: Float): IMarker {
        setZIndex(value)
        setNullableZIndex(value)
        return this
    }

    fun setIconRes(value: Int?) {
        iconRes = value
        invalidateMapView()
    }

    fun setAnchor(value: PointF) {
        this.anchor = value
        invalidateMapView()
    }

    /**
     * The call chain is setAnchorPoint, then setAnchor(PointF), which stores the point and
     * redraws.
     */
    override fun setAnchor(x: Float, y: Float): IMarker {
        return setAnchorPoint(PointF(x, y))
    }

    override fun setIconBitmap(bitmap: Bitmap): IMarker {
        return setIcon2(bitmap)
    }

    override fun setAnchorPoint(anchor: PointF): IMarker {
        this.setAnchor(anchor)
        return this
    }

    fun setPosition2(value: ILatLng) {
        this.latLng = value
        invalidateMapView()
    }

    override fun setPosition(latLng: ILatLng): IMarker {
        this.setPosition2(latLng)
        return this
    }

    override fun setRotateAngle(rotateAngle: Float): IMarker {
        this.setRotation(rotateAngle)
        return this
    }

    fun setRotation(value: Float) {
        rotation = value
        invalidateMapView()
    }

    fun getAnchor(): PointF {
        return anchor
    }

    fun setIcon(value: Bitmap?) {
        icon = value
        invalidateMapView()
    }

    override fun setIcon2(bitmap: Bitmap): IMarker {
        runSafely {
            this.setIcon(bitmap)
        }
        return this
    }

    /**
     * The bitmap is scaled first and the scale is then recorded through setNullableZIndex. If
     * scaling throws, both steps are skipped and the old icon remains.
     */
    override fun setIconWithScale(bitmap: Bitmap, scale: Float): IMarker {
        runSafely {
            this.setIcon(bitmap.scaleBitmap(scale))
            this.setNullableZIndex(scale)
        }
        return this
    }

    // Errors are swallowed; the icon counts as updated either way
    private fun runSafely(call: () -> Unit) {
        try {
            call()
        } catch (_: Throwable) {

        }
        iconUpdated = true
    }

    override fun setIconView(view: View): IMarker {
        val bitmap = with(ViewUtils) { view.getViewBitmap() }
        return this.setIcon2(bitmap)
    }

    /**
     * Checks the position against the bounds of the map passed in, not the owner map.
     */
    override fun isInVisibleRegion(map: IMap): Boolean {
        return map.projection.getVisibleRegion().getLatLngBounds()
            .contains(this.position)
    }

    override val zIndex: Float?
        get() = scale

    override fun setNullableZIndex(value: Float?) {
        this.scale = value
    }

    override val isClickable: Boolean
        get() = infoWindowEnabled

    override fun setClickable(value: Boolean) {
        infoWindowEnabled = value
    }

    fun isInfoWindowFlag(): Boolean {
        return infoWindowShown
    }

    fun setInfoWindowFlag(value: Boolean) {
        infoWindowShown = value
    }

    fun showCustomInfoWindow(view: View) {
        getMapView().showInfoWindow(this, view)
    }

    /**
     * Asks the view to hide this marker's window first, then clears the flag.
     */
    override fun hideInfoWindow() {
        this.removeFromMap()
        infoWindowShown = false
    }

    fun removeFromMap() {
        getMapView().hideInfoWindow(this)
    }

    override val isInfoWindowShown: Boolean
        get() = infoWindowShown

    /**
     * If there is no adapter or it returns null, nothing is shown and infoWindowShown keeps its
     * old value.
     */
    override fun showInfoWindow() {
        this.owner.getInfoWindowAdapter()?.getInfoWindow(this)?.also {
            infoWindowShown = true
            showCustomInfoWindow(it)
        }
    }

    override fun isReadyToDraw(): Boolean {
        return this.position.isValid() && this.icon != null && super.isReadyToDraw()
    }

    override fun isAdded(): Boolean = getMapView().hasOverlay(this)

    /**
     * Float.MAX_VALUE sorts the marker after every cover with a lower z-index; markers that share
     * that value compare equal.
     */
    override fun setToTop() {
        this.setZIndex(Float.MAX_VALUE)
    }

    /**
     * The info window is taken down before the base remove takes the marker out of the view.
     */
    override fun remove() {
        this.removeFromMap()
        super.remove()
    }

    override var isVisible: Boolean
        get() = isVisibleFlag()
        set(value) {
            this.setVisibleFlag(value)
        }
}
