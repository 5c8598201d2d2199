/*
 * Converts between geographic coordinates and screen pixels for an osmdroid MapView, applying the
 * map's orientation on top of osmdroid's unrotated pixel projection. setSize caches the map
 * center's pixel position and the cosine and sine of the orientation. The two forward conversions
 * use that cache while center is set, and otherwise recompute the rotation from the live map on
 * each call. refresh clears center, so conversions use the live path until setSize runs again.
 * fromScreenLocation always reads the live map and undoes the rotation before asking osmdroid for
 * the location.
 */
package com.rallavex.osmmap

import android.graphics.Point
import android.graphics.PointF
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IProjection
import com.rallavex.imap.IVisibleRegion
import org.osmdroid.views.MapView
import kotlin.math.cos
import kotlin.math.sin

class OSMProjection(private val mapView: MapView) : IProjection {

    /**
     * Non-null only between setSize and refresh; while it is null the cos and sin fields are
     * ignored.
     */
    var center: Point? = null
    var cosOrientation = 0.0
    var sinOrientation = 0.0

    override fun setSize(x: Float, y: Float) {
        super.setSize(x, y)
        center = mapView.projection.toPixels(mapView.mapCenter, null, false)
        val rad = mapView.mapOrientation * (Math.PI / 180)
        cosOrientation = cos(rad)
        sinOrientation = sin(rad)
    }

    /**
     * Rotates current about center by rotation degrees, writing into reuse when one is given so no
     * new Point is allocated. For example, center (100,100), point (110,100) and 90 degrees give
     * (100,110). Results are truncated toward zero.
     */
    private fun rotatePoint(current: Point, center: Point, rotation: Float, reuse: Point?): Point {
        val rad = rotation * (Math.PI / 180)
        val newX = center.x + cos(rad) * (current.x - center.x) - sin(rad) * (current.y - center.y)
        val newY = center.y + sin(rad) * (current.x - center.x) + cos(rad) * (current.y - center.y)
        return if (reuse != null) {
            reuse.set(newX.toInt(), newY.toInt())
            reuse
        } else {
            Point(newX.toInt(), newY.toInt())
        }
    }

    override fun toScreenLocation2(latLng: ILatLng): Point {
        // 应用osm投影原始投影 然后应用osmdroid自带的地图旋转变化
        val point = mapView.projection.toPixels(latLng.toGeoPoint(), null as Point?, false)
        // Same rotation as rotatePoint, but using the cached center and trig values.
        return center?.let {
            Point(
                (it.x + cosOrientation * (point.x - it.x) - sinOrientation * (point.y - it.y)).toInt(),
                (it.y + sinOrientation * (point.x - it.x) + cosOrientation * (point.y - it.y)).toInt()
            )
        } ?: run {
            rotatePoint(point, mapView.projection.toPixels(mapView.mapCenter, null as Point?, false), mapView.mapOrientation, null)
        }
    }

    override fun toScreenLocationF(
        latlng: ILatLng,
        visibleRegion: IVisibleRegion,
        width: Float,
        height: Float
    ): PointF {
        // The coordinates are whole pixels, since they come from an integer Point.
        return toScreenLocation2(latlng).toPointF()
    }

    override fun refresh() {
        super.refresh()
        // Only center is cleared; the old cos and sin values stay unused until setSize replaces
        // them.
        center = null
    }

    override fun toScreenLocationInto(latlng: ILatLng, reuse: Point?): Point {
        // 应用osm投影原始投影 然后应用osmdroid自带的地图旋转变化
        val point = mapView.projection.toPixels(latlng.toGeoPoint(), null, false)
        center?.let {
            val newX = it.x + cosOrientation * (point.x - it.x) - sinOrientation * (point.y - it.y)
            val newY = it.y + sinOrientation * (point.x - it.x) + cosOrientation * (point.y - it.y)
            return reuse?.run {
                set(newX.toInt(), newY.toInt())
                reuse
            } ?:
            Point(newX.toInt(), newY.toInt())
        } ?:
        run {
            return rotatePoint(point, mapView.projection.toPixels(mapView.mapCenter, null as Point?, false), mapView.mapOrientation, reuse)
        }
    }

    override fun fromScreenLocation(position: Point): ILatLng {
        val mapCenter = mapView.mapCenter
        // 先恢复到原始的未旋转坐标位置
        val rotatedCenter = mapView.projection.toPixels(mapCenter, null, false)
        // The negative orientation reverses the forward rotation about the same center, up to
        // integer truncation.
        val originalPoint = rotatePoint(position, rotatedCenter, -mapView.mapOrientation, null)
        return mapView.projection.fromPixels(originalPoint.x, originalPoint.y).toLatLng()
    }

    override fun getVisibleRegion(): OSMVisibleRegion {
        return OSMVisibleRegion(mapView.projection.boundingBox)
    }
}
