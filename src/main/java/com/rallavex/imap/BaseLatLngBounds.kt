/*
 * Collects points into a mutable list and derives an axis-aligned latitude/longitude box from them
 * on demand. Nothing is cached, so each call to contains or getCorners rescans every point.
 * Builder.include adds through getPoints, which returns the live list, so it bypasses any override
 * of add2.
 */
package com.rallavex.imap

import kotlin.math.max
import kotlin.math.min

open class BaseLatLngBounds {

    private val points: MutableList<ILatLng> = mutableListOf()

    /**
     * Edges are inclusive: with points (1,5) and (3,2) the box is lat 1..3 and lng 2..5, so (3,5)
     * is inside and (0,4) is not. With no points the answer is false.
     */
    open operator fun contains(latLng: ILatLng): Boolean {
        if (points.isEmpty()) return false
        var minLat = Double.MAX_VALUE
        var maxLat = -Double.MAX_VALUE
        var minLng = Double.MAX_VALUE
        var maxLng = -Double.MAX_VALUE

        for (point in points) {
            minLat = min(point.latitudeValue, minLat)
            maxLat = max(point.latitudeValue, maxLat)

            minLng = min(point.longitudeValue, minLng)
            maxLng = max(point.longitudeValue, maxLng)
        }

        return latLng.latitudeValue >= minLat && latLng.latitudeValue <= maxLat
                && latLng.longitudeValue >= minLng && latLng.longitudeValue <= maxLng
    }

    fun getPoints(): MutableList<ILatLng> = points

    /**
     * With no points the first corner holds Double.MAX_VALUE for both values and the second holds
     * -Double.MAX_VALUE.
     */
    fun getCorners(): Pair<ILatLng, ILatLng> {
        var minLat = Double.MAX_VALUE
        var maxLat = -Double.MAX_VALUE
        var minLng = Double.MAX_VALUE
        var maxLng = -Double.MAX_VALUE

        for (point in points) {
            minLat = min(point.latitudeValue, minLat)
            maxLat = max(point.latitudeValue, maxLat)

            minLng = min(point.longitudeValue, minLng)
            maxLng = max(point.longitudeValue, maxLng)
        }

        return ILatLng(minLat, minLng) to ILatLng(maxLat, maxLng)
    }

    open fun add2(latLng: ILatLng) {
        points.add(latLng)
    }

    class Builder {

        private val bounds: BaseLatLngBounds = BaseLatLngBounds()

        fun build(): BaseLatLngBounds = bounds

        fun include(latLng: ILatLng) {
            bounds.getPoints().add(latLng)
        }
    }
}
