package com.rallavex.imap

import android.location.Location

/**
 * A fix of the phone's own position, as the location SDKs hand it over; time is the fix's own
 * time when the SDK gives one.
 */
class PhoneLocation @JvmOverloads constructor(
    latitude: Double,
    longitude: Double,
    accuracy: Float,
    time: Long = System.currentTimeMillis()
) : DeviceLocation(latitude, longitude, accuracy, time) {

    companion object {
        @JvmStatic
        fun createFrom(location: Location): PhoneLocation {
            return PhoneLocation(location.latitude, location.longitude, location.accuracy, location.time)
        }
    }
}
