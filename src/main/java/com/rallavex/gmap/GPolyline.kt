package com.rallavex.gmap

import com.google.android.gms.maps.model.Polyline
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IPolyline

class GPolyline(
    private val mapTypeProvider: GMapTypeProvider,
    private val polyline: Polyline
) : IPolyline {

    /**
     * Converted from Google coordinates with the current map type on every read, so each access
     * builds a new list.
     */
    override val points: List<ILatLng>
        get() = polyline.points
            .map {
                toILatLng(it, mapTypeProvider.currentGmapType)
            }

    override val color: Int
        get() = polyline.color
    override val width: Float
        get() = polyline.width
    override val iconScale: Float
        get() = polyline.zIndex

    override fun setColor(value: Int) {
        polyline.color = value
    }

    override fun setWidth(value: Float) {
        polyline.width = value
    }

    override fun setZIndex(value: Float) {
        polyline.zIndex = value
    }

    override fun remove() {
        polyline.remove()
    }

    override fun addPoints(vararg pts: ILatLng) {
        polyline.points.addAll(pts.map {
            toGLatLng(it, mapTypeProvider.currentGmapType)
        })
    }

    override fun setPoints(list: MutableList<ILatLng>) {
        polyline.points.addAll(list.map {
            toGLatLng(it, mapTypeProvider.currentGmapType)
        })
    }

    override fun clear() {
        polyline.points.clear()
    }

    /**
     * Clears before adding, while setPoints and addPoints only add. Points are converted with the
     * current map type.
     */
    override fun addAllPoints(webList: List<ILatLng>) {
        polyline.points.clear()
        polyline.points.addAll(webList.map {
            toGLatLng(it, mapTypeProvider.currentGmapType)
        })
    }
}
