/*
 * Pure functions over ILatLng: haversine distance, initial heading, summed path length, and the
 * destination reached from a start point, distance and heading. MockMapView uses computeOffset to
 * turn circle radii in metres into screen pixels.
 */
package com.rallavex.imap

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Great-circle geometry on a sphere of the earth's mean radius; distances in metres, headings in
 * degrees clockwise from north.
 */
object SphericalUtil {

    const val EARTH_RADIUS = 6371009.0

    fun computeDistanceBetween(from: ILatLng, to: ILatLng): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude) - Math.toRadians(from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        // The cap stops rounding from pushing h past 1, where asin would return NaN for nearly
        // antipodal points.
        return 2 * asin(sqrt(h.coerceAtMost(1.0))) * EARTH_RADIUS
    }

    /** Heading from one point to the other, in degrees clockwise from north, within [-180, 180]. */
    fun computeHeading(from: ILatLng, to: ILatLng): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLng = Math.toRadians(to.longitude) - Math.toRadians(from.longitude)
        return Math.toDegrees(atan2(sin(dLng) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)))
    }

    fun computeLength(path: List<ILatLng>): Double {
        var length = 0.0
        // A path with fewer than two points has length 0.
        for (i in 1 until path.size) {
            length += computeDistanceBetween(path[i - 1], path[i])
        }
        return length
    }

    fun computeOffset(from: ILatLng, distance: Double, heading: Double): ILatLng {
        // Angular distance in radians; for example, 1000 m is about 0.000157.
        val angle = distance / EARTH_RADIUS
        val bearing = Math.toRadians(heading)
        val lat = Math.toRadians(from.latitude)
        val lng = Math.toRadians(from.longitude)
        val sinLat = sin(lat) * cos(angle) + cos(lat) * sin(angle) * cos(bearing)
        val newLat = asin(sinLat)
        val newLng = lng + atan2(sin(bearing) * sin(angle) * cos(lat), cos(angle) - sin(lat) * sinLat)
        return ILatLng(Math.toDegrees(newLat), Math.toDegrees(newLng))
    }
}
