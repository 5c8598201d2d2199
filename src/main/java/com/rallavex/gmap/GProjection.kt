/*
 * Adapts a Google Maps Projection to IProjection, converting coordinates with the provider's
 * current map type. Most conversions go straight to the Google projection. toScreenLocationF
 * instead fits a matrix to the visible region's four corners. One Matrix and one buffer are shared
 * across calls, so those calls must not overlap.
 */
package com.rallavex.gmap

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import com.google.android.gms.maps.Projection
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IProjection
import com.rallavex.imap.IVisibleRegion

class GProjection(
    private val gMapTypeProvider: GMapTypeProvider,
    private val projection: Projection
) : IProjection {

    private val matrix = Matrix()

    private val buffer: FloatArray = FloatArray(2)

    override fun toScreenLocation2(latLng: ILatLng): Point {
        return projection.toScreenLocation(
            latLng.toGLatLng(gMapTypeProvider.currentGmapType
            )
        )
    }

    override fun toScreenLocationF(
        latlng: ILatLng,
        vr: IVisibleRegion,
        width: Float,
        height: Float
    ): PointF {
        // vr must be a GVisibleRegion; any other type throws ClassCastException.
        val vrGoogleMap = (vr as GVisibleRegion).visibleRegion
        matrix.reset()
        val slon = vrGoogleMap.farLeft.longitude.toFloat()
        val sy = toMercatorY(vrGoogleMap.farLeft.latitude)

        val tlon = vrGoogleMap.farRight.longitude.toFloat()
        val ty = toMercatorY(vrGoogleMap.farRight.latitude)

        val dlon = vrGoogleMap.nearRight.longitude.toFloat()
        val dy = toMercatorY(vrGoogleMap.nearRight.latitude)

        val flon = vrGoogleMap.nearLeft.longitude.toFloat()
        val fy = toMercatorY(vrGoogleMap.nearLeft.latitude)
        // The corners pair in order with screen (0,0), (width,0), (width,height) and (0,height).
        // Far therefore maps to the top edge, and the north-growing Mercator Y flips to the
        // downward screen Y. Longitude stays in degrees, and the matrix absorbs the scale
        // difference.
        val geoCoord = floatArrayOf(slon, sy, tlon, ty, dlon, dy, flon, fy)
        val screenCoord = floatArrayOf(0f, 0f, width, 0f, width, height, 0f, height)
        // Four point pairs give a perspective fit, which also handles a tilted camera whose region
        // is no rectangle.
        val success =
            matrix.setPolyToPoly(geoCoord, 0, screenCoord, 0, 4)
        if (!success) {
            // Degenerate corners, such as ones that lie on a single line, give no matrix, and the
            // origin is returned.
            return PointF(0f, 0f)
        }
        buffer[0] = latlng.longitudeValue.toFloat()
        buffer[1] = toMercatorY(latlng.latitudeValue)
        matrix.mapPoints(buffer)
        return PointF(buffer[0], buffer[1])
    }

    override fun toScreenLocationInto(latLng: ILatLng, point: Point?): Point {
        return projection.toScreenLocation(
            latLng.toGLatLng(gMapTypeProvider.currentGmapType
            )
        )
    }

    fun toMercatorY(latitude: Double): Float {
        // This is ln(tan(45° + latitude/2)), computed in radians; latitude 0 gives ln(1) = 0.
        return Math.log(Math.tan((90.0 + latitude) * Math.PI / 360.0)).toFloat()
    }

    override fun getVisibleRegion(): GVisibleRegion {
        return GVisibleRegion(gMapTypeProvider, projection.visibleRegion)
    }

    override fun fromScreenLocation(position: Point): ILatLng {
        return projection.fromScreenLocation(position).toILatLng(gMapTypeProvider.currentGmapType)
    }
}
