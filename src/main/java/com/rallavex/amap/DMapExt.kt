/*
 * Extension converters between the library-neutral map types and AMap's model classes, used by
 * DMapAction before each AMap call. Coordinates reuse an AMap LatLng cached in the point's tag,
 * bounds unwrap DLatLngBounds directly, and an AMap location fix becomes a LocationResult only
 * when it is usable.
 */
package com.rallavex.amap

import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.ILatLng
import com.rallavex.imap.LocationResult
import com.rallavex.imap.PhoneLocation

fun com.rallavex.imap.CameraPosition.toAmapCameraPosition() =
    CameraPosition(target.toLatLng(), ZoomConverter.toAmapZoom(zoom), tilt, bearing)

fun ILatLng.toLatLng(): LatLng {
    // The converted LatLng is cached in tag, so repeated calls return the same instance; a tag
    // holding any other type is replaced.
    var latLng = tag as? LatLng
    if (latLng == null) {
        latLng = LatLng(latitudeValue, longitudeValue)
        tag = latLng
    }
    return latLng
}

fun BaseLatLngBounds.toLatLngBounds(): LatLngBounds {
    return when (this) {
        is DLatLngBounds -> {
            getBounds()
        }
        else -> {
            val builder = LatLngBounds.builder()
            getPoints().map { it.toLatLng() }.forEach(builder::include)
            builder.build()
        }
    }
}


fun LatLng.fromLatLng() = ILatLng(latitude, longitude)

/**
 * Returns null for a missing fix, a nonzero error code, or coordinates that fail isValid.
 */
fun AMapLocation?.toLocationResult(): LocationResult? {
    return when {
        this == null -> null
        errorCode != 0 -> null
        ILatLng(latitude, longitude).isValid() -> LocationResult(
            PhoneLocation(
                latitude,
                longitude,
                accuracy
            )
        )
        else -> null
    }
}
