package com.rallavex.osmmap

import com.rallavex.imap.ILatLng
import org.osmdroid.api.IGeoPoint
import org.osmdroid.util.GeoPoint

/**
 * Uses toInverseConverted while toGeoPoint uses toConverted; keep the two paired when changing
 * either.
 */
fun IGeoPoint.toLatLng(): ILatLng = ILatLng(latitude, longitude).toInverseConverted()

// Reuses the GeoPoint cached in the converted point's tag, creating and caching one if absent.
fun ILatLng.toGeoPoint(): GeoPoint {
    val iLatLng = getConverted()
    val tag = iLatLng.tag
    return tag as? GeoPoint ?: GeoPoint(iLatLng.latitudeValue, iLatLng.longitudeValue).also { iLatLng.tag = it }
}
