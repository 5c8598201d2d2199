package com.rallavex.amap

import com.amap.api.maps.model.Polyline
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IPolyline

/**
 * Converts between ILatLng and SDK coordinates through toLatLng and fromLatLng.
 */
internal class DPolyline(private val polyline: Polyline) : IPolyline {

    override var color: Int
        get() = polyline.color
        set(value) {
            polyline.color = value
        }

    override var width: Float
        get() = polyline.width
        set(value) {
            polyline.width = value
        }

    override var iconScale: Float
        get() = polyline.zIndex
        set(value){
            polyline.zIndex = value
        }

    override fun remove() {
        polyline.remove()
    }

    override fun addAllPoints(points: List<ILatLng>) {
        polyline.points.clear()
        this.polyline.points.addAll(points.map { toLatLng(it) })
    }

    /**
     * Appends the converted points without clearing first.
     */
    override fun setPoints(value: List<ILatLng>) {
        this.polyline.points.addAll(value.map { toLatLng(it) })
    }

    /**
     * Builds a new converted list on each read, so edits to it never reach the polyline.
     */
    override val points: List<ILatLng>
        get() = polyline.points.map { return@map fromLatLng(it) }

    override fun addPoints(vararg point: ILatLng) {
        this.polyline.points.addAll(point.map {
            return@map toLatLng(it)
        })
    }

    override fun clear() {
        this.polyline.points.clear()
    }

}
