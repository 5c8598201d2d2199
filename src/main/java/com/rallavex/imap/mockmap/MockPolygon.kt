/*
 * Polygon overlay for a MockMapView that holds a mutable point list plus optional stroke and fill
 * styling. The color and width setters redraw the view, but setPoints and addPoints do not.
 * getPoints returns the live list, so edits made through it show at the next redraw.
 */
package com.rallavex.imap.mockmap

import com.rallavex.imap.ILatLng
import com.rallavex.imap.IPolygon

class MockPolygon(mockMapView: MockMapView) : MockCover(mockMapView), IPolygon {
    private var points: MutableList<ILatLng> = arrayListOf()

    private var strokeColor: Int? = null
    private var fillColor: Int? = null
    private var strokeWidth: Float? = null

    fun getStrokeColor(): Int? {
        return strokeColor
    }

    fun getFillColor(): Int? {
        return fillColor
    }

    fun getStrokeWidth(): Float? {
        return strokeWidth
    }

    fun setStrokeColor(value: Int?) {
        strokeColor = value
        invalidateMapView()
    }

    /**
     * Replaces the list by reference without a redraw, so later edits by the caller change this
     * polygon.
     */
    fun setPoints(value: MutableList<ILatLng>) {
        this.points = value
    }

    fun setFillColor(value: Int?) {
        this.fillColor = value
        invalidateMapView()
    }

    fun setStrokeWidth(value: Float?) {
        this.strokeWidth = value
        invalidateMapView()
    }

    fun addPoints(newPoints: Collection<ILatLng>) {
        points.addAll(newPoints)
    }

    fun getPoints(): MutableList<ILatLng> {
        return points
    }

    override fun isReadyToDraw(): Boolean {
        // Needs at least three points and a stroke color, while fill is optional; for example, two
        // points with a stroke color never draw.
        return points.size > 2 && strokeColor != null && super.isReadyToDraw()
    }
}
