/*
 * Converters between the app's map types and Google Maps or fused-location types, plus the
 * coordinate correction applied to location results.
 */
package com.rallavex.gmap

import android.location.Location
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.ILatLng
import com.rallavex.imap.LocationFix
import com.rallavex.imap.LocationResult
import com.rallavex.imap.PhoneLocation
import unnamed.MapsChecker

/**
 * Points outside China are returned unchanged; inside, coordinates go through
 * LocationFix.wgs84ToGcj02 while accuracy and time are kept.
 */
fun LocationResult.fixLocation(): LocationResult {
    if(!MapsChecker.isInChina(location.latitude, location.longitude)){
        return this
    }
    // Takes longitude first, and the result is read back as index 1 for latitude and index 0 for
    // longitude.
    val wgs84 = LocationFix.wgs84ToGcj02(location.longitude, location.latitude)
    return LocationResult(
        PhoneLocation(
            wgs84[1],
            wgs84[0],
            location.accuracy,
            location.time
        )
    )
}

/**
 * Zoom passes through ZoomConverter.zoomIn; tilt and bearing are copied as they are.
 */
fun com.rallavex.imap.CameraPosition.toGCameraPosition(mapType: Int): CameraPosition =
    CameraPosition(target.toGLatLng(mapType), ZoomConverter.zoomIn(zoom), this.tilt, this.bearing)

fun ILatLng.toGLatLng(mapType: Int) = LatLng(latitudeValue,longitudeValue)

/**
 * A GLatLngBounds reuses its wrapped Google bounds; any other bounds are rebuilt to enclose all of
 * its points.
 */
fun BaseLatLngBounds.toGLatLngBounds(mapType: Int) = if(this is GLatLngBounds){
    googleBounds
}else{
    val builder = LatLngBounds.builder()
    getPoints().forEach {
        builder.include(it.toGLatLng(mapType))
    }
    builder.build()
}

fun LatLng.toILatLng(mapType: Int): ILatLng {
    return ILatLng(this.latitude, this.longitude)
}

/**
 * Picks the first location in the batch with valid coordinates; a null batch, or one with no valid
 * location, yields null.
 */
fun com.google.android.gms.location.LocationResult?.toLocationResult(): LocationResult? {
    if (this == null) {
        return null
    }
    var l: Location? = null
    for (location in this.locations) {
        val latitude = location.latitude
        val longitude = location.longitude
        if (ILatLng(latitude, longitude).isValid()) {
            l = location
            break
        }
    }
    if(l == null){
        return null
    }
    val result = LocationResult(PhoneLocation.createFrom(l))
    return result
}
