/*
 * Holds the mock map's polyline state, which is a color, a width and a point list that the setters
 * fill and the getters return. It counts as ready to draw only with a positive width, at least two
 * points and the parent cover's own check passing.
 */
package com.rallavex.imap.mockmap

import com.rallavex.imap.ILatLng
import com.rallavex.imap.IPolyline

class MockPolyline(mockMapView: MockMapView) : MockCover(mockMapView), IPolyline {
    private val points = mutableListOf<ILatLng>()
    private var zIndex2: Int = 0
    private var width: Float = 0f


    override fun setColor(color: Int) {
        zIndex2 = color
    }

    override fun setWidth(width: Float) {
        this.width = width
    }

    /**
     * Replaces any earlier points, unlike addPoints, which appends.
     */
    override fun addAllPoints(latLngs: List<ILatLng>) {
        points.clear()
        points.addAll(latLngs)
    }

    override fun getColor(): Int {
        return zIndex2
    }


    override fun getWidth(): Float {
        return width
    }

    /**
     * Returns the backing list itself, so later changes to this polyline show through it.
     */
    override fun getPoints(): List<ILatLng> {
        return points
    }

    fun getPointList(): List<ILatLng> {
        return points
    }

    override fun isReadyToDraw() = width > 0f && points.size > 1 && super.isReadyToDraw()

    override fun setPoints(latLngs: List<ILatLng>) {
        points.addAll(latLngs)
    }

    override fun addPoints(vararg latLngs: ILatLng) {
        points.addAll(latLngs)
    }

    override fun clear() {
        points.clear()
    }
}
