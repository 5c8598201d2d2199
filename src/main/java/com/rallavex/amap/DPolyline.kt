/*
 * Wraps an AMap Polyline behind IPolyline, forwarding style and z-index. Points are converted
 * between ILatLng and the SDK's LatLng in both directions.
 */
package com.rallavex.amap

import com.amap.api.maps.model.Polyline
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IPolyline

internal class DPolyline(private val polyline: Polyline) : IPolyline {

    override fun getColor(): Int = polyline.color

    override fun setColor(color: Int) {
        polyline.color = color
    }

    override fun getWidth(): Float = polyline.width

    override fun setWidth(width: Float) {
        polyline.width = width
    }

    override fun getZIndexValue(): Float = polyline.zIndex

    override fun setZIndex(zIndex: Float) {
        polyline.zIndex = zIndex
    }

    override fun remove() {
        polyline.remove()
    }

    /**
     * Replaces every point with the given list, unlike setPoints, which appends.
     */
    override fun addAllPoints(points: List<ILatLng>) {
        polyline.points = points.map { it.toLatLng() }
    }

    /**
     * Appends to the existing points: with 3 points and a list of 2, the line ends with 5.
     */
    override fun setPoints(value: List<ILatLng>) {
        this.polyline.points = this.polyline.points + value.map { it.toLatLng() }
    }

    override fun getPoints(): List<ILatLng> = polyline.points.map { return@map it.fromLatLng() }

    override fun addPoints(vararg point: ILatLng) {
        this.polyline.points = this.polyline.points + point.map {
            return@map it.toLatLng()
        }
    }

    /**
     * Assigns an empty list, which leaves the polyline in place with no points; remove is what
     * takes it off.
     */
    override fun clear() {
        this.polyline.points = emptyList()
    }

}
