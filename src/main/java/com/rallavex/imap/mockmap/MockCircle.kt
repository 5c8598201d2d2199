/*
 * Holds a circle overlay's center, radius and colors for a MockMapView, and every setter asks the
 * view to redraw through the inherited invalidateMapView. A circle counts as drawable only once it
 * has a center, a positive radius, a fill color and passes the base visibility check. Stroke color
 * and width are optional.
 */
package com.rallavex.imap.mockmap

import com.rallavex.imap.ICircle
import com.rallavex.imap.ILatLng

class MockCircle(mockMapView: MockMapView) : MockCover(mockMapView), ICircle {

    private var center: ILatLng? = null
    /**
     * Starts at 0, so a new circle is not ready to draw until setRadius gives a value above zero.
     */
    private var radius = 0f
    private var fillColor: Int? = null
    private var strokeColor: Int? = null
    private var strokeWidth: Float? = null

    fun getCenter(): ILatLng? {
        return center
    }

    fun setCenter(value: ILatLng?) {
        this.center = value
        invalidateMapView()
    }

    fun setFillColor(value: Int?) {
        this.fillColor = value
        invalidateMapView()
    }

    fun getFillColor(): Int? {
        return fillColor
    }

    fun setRadius(value: Float) {
        this.radius = value
        invalidateMapView()
    }

    fun getRadius(): Float {
        return radius
    }

    fun setStrokeColor(value: Int?) {
        this.strokeColor = value
        invalidateMapView()
    }

    fun getStrokeColor(): Int? {
        return strokeColor
    }

    fun setStrokeWidth(value: Float?) {
        this.strokeWidth = value
        invalidateMapView()
    }

    fun getStrokeWidth(): Float? {
        return strokeWidth
    }

    override fun isReadyToDraw(): Boolean {
        // A zero or negative radius, or a missing fill color, keeps the circle out of drawing even
        // when it is visible.
        return center != null && radius > 0 && fillColor != null && super.isReadyToDraw()
    }
}
