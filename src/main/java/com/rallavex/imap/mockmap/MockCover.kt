/*
 * Base for overlays drawn by a MockMapView. It keeps a z-index, a visibility flag and an opaque
 * user tag, and gives subclasses invalidateMapView to request a redraw. Covers order by z-index
 * through compareTo, and remove hands the cover back to the view's removeOverlay.
 */
package com.rallavex.imap.mockmap

abstract class MockCover(
    private val mapView: MockMapView
) : Comparable<MockCover> {

    private var zIndex = 0f
    private var visible = true

    private var userData: Any? = null

    /**
     * Covers sort by getZIndexValue(), so lower values come first.
     */
    override fun compareTo(other: MockCover): Int {
        return this.getZIndexValue().compareTo(other.getZIndexValue())
    }

    open var tagValue: Any?
        get() = userData
        set(value) {
            this.userData = value
        }

    /**
     * Unlike the subclasses' setters, changing the z-index or the visible flag does not invalidate
     * the view, so the change shows only at the next redraw.
     */
    open fun setZIndex(value: Float) {
        this.zIndex = value
    }

    open fun isVisibleFlag(): Boolean {
        return visible
    }

    open fun setVisibleFlag(value: Boolean) {
        this.visible = value
    }

    open fun isReadyToDraw(): Boolean {
        return isVisibleFlag()
    }

    protected fun getMapView(): MockMapView {
        return mapView
    }

    protected fun invalidateMapView() {
        mapView.invalidate()
    }

    open fun getTag(): Any? {
        return userData
    }

    open fun getZIndexValue(): Float {
        return zIndex
    }

    open fun remove() {
        mapView.removeOverlay(this)
    }
}
