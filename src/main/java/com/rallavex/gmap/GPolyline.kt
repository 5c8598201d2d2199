/*
 * Adapts a Google Maps Polyline to IPolyline and converts each point with the provider's current
 * map type. The wrapper keeps no point list of its own: every read maps the points into a new
 * list, and every change assigns a whole list back.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.model.Polyline
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IPolyline

class GPolyline(
    private val mapTypeProvider: GMapTypeProvider,
    private val polyline: Polyline
) : IPolyline {

    override fun getPoints(): List<ILatLng> = polyline.points
            .map {
                it.toILatLng(mapTypeProvider.currentGmapType)
            }

    override fun getColor(): Int = polyline.color
    override fun getWidth(): Float = polyline.width
    override fun getZIndexValue(): Float = polyline.zIndex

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
        // Builds the old points plus the new ones as one list and assigns it, so each call copies
        // the full path.
        polyline.points = polyline.points + pts.map {
            it.toGLatLng(mapTypeProvider.currentGmapType)
        }
    }

    override fun setPoints(list: List<ILatLng>) {
        polyline.points = polyline.points + list.map {
            it.toGLatLng(mapTypeProvider.currentGmapType)
        }
    }

    override fun clear() {
        polyline.points = emptyList()
    }

    override fun addAllPoints(webList: List<ILatLng>) {
        // Replaces the entire path; an empty list leaves it empty, as clear does.
        polyline.points = webList.map {
            it.toGLatLng(mapTypeProvider.currentGmapType)
        }
    }
}
