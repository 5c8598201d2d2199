/*
 * Decides whether a coordinate lies inside a circular or polygonal zone. The circle test compares
 * the distance from the imap distance extension with a radius in kilometres. The polygon test
 * first rejects points outside the vertices' bounding box, then counts edge crossings with
 * even-odd ray casting. isInPolygon turns any error thrown during that test into false.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.imap.distance

object SafetyZoneWifiOutsizeChecker {
    private fun isInPolygonRay(latLng: ILatLng, latLngs: Array<ILatLng>) : Boolean {
        // maxOrNull returns null for an empty array, so the !! throws; isInPolygon catches this
        // and reports false.
        val maxLat = latLngs.map { it.latitudeValue }.maxOrNull()!!
        val minLat = latLngs.map { it.latitudeValue }.minOrNull()!!
        val maxLng = latLngs.map { it.longitudeValue }.maxOrNull()!!
        val minLng = latLngs.map { it.longitudeValue }.minOrNull()!!
        // Outside the bounding box of the polygon
        if (latLng.longitudeValue < minLng || latLng.longitudeValue > maxLng || latLng.latitudeValue < minLat || latLng.latitudeValue > maxLat) {
            return false
        }
        val size = latLngs.size
        // j trails i and starts at the last vertex, so each pass checks the edge from vertex j to
        // vertex i, and the first pass closes the ring.
        var j = size - 1
        var flag = false
        val lats = latLngs.map { it.latitudeValue }
        val lngs = latLngs.map { it.longitudeValue }
        val lat = latLng.latitudeValue
        val lng = latLng.longitudeValue
        // Ray casting: toggle for every polygon edge the ray crosses
        for (i in 0 until size) {
            // The first test requires the edge to straddle the point's latitude, which also keeps
            // the divisor nonzero. The second requires the edge's longitude at that latitude to
            // lie east of the point. An odd number of crossings means the point is inside.
            if ((lats[i] > lat != lats[j] > lat) && lng < (lngs[j] - lngs[i]) * (lat - lats[i]) / (lats[j] - lats[i]) + lngs[i]) {
                flag = !flag
            }
            j = i
        }
        return flag
    }
    fun isInCircle(latlng: ILatLng, center: ILatLng, radiusKM: Double): Boolean {
        AppLog.debug("checkLocationInCircle ${latlng.distance(center)}km, radiusKM = $radiusKM")
        // The boundary is inclusive: a distance equal to the radius counts as inside.
        return latlng.distance(center) <= radiusKM
    }

    fun isInPolygon(latlng: ILatLng, latLngs: Array<ILatLng>) : Boolean {
        return try {
            isInPolygonRay(latlng, latLngs)
        } catch (e: Throwable) {
            false
        }
    }
}
