/*
 * Adapts an AMap Projection to the IProjection interface by turning each ILatLng into an AMap
 * LatLng with toLatLng before the call and turning results back with fromLatLng. Both
 * screen-location variants go through the same integer conversion.
 */
package com.rallavex.amap

import android.graphics.Point
import android.graphics.PointF

import com.amap.api.maps.Projection
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IProjection
import com.rallavex.imap.IVisibleRegion
import com.rallavex.imap.PointUtils

class DProjection(private val projection: Projection): IProjection {

    override fun toScreenLocation2(latLng: ILatLng): Point = projection.toScreenLocation(latLng.toLatLng())

    override fun toScreenLocationF(
        latlng: ILatLng,
        visibleRegion: IVisibleRegion,
        width: Float,
        height: Float,
    ): PointF {
        // The visibleRegion, width and height arguments are not used; the float point is only the
        // integer screen position converted by PointUtils, so it has no fractional part.
        val point = toScreenLocation2(latlng)
        return with(PointUtils) { point.toPointF() }
    }

    override fun toScreenLocationInto(latLng: ILatLng, point: Point?): Point {
        // A new Point from the projection is returned; the point argument is neither read nor
        // written.
        return projection.toScreenLocation(latLng.toLatLng())
    }

    override fun getVisibleRegion(): DVisibleRegion {
        return DVisibleRegion(projection.visibleRegion)
    }

    override fun fromScreenLocation(position: Point): ILatLng {
        return projection.fromScreenLocation(position).fromLatLng()
    }

}
