package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.imap.ILatLng
import kotlin.math.abs

/**
 * One located point of a pet: where, how accurate (metres) and when (milliseconds).
 */
data class LocationData(val latLng: ILatLng, val accuracy: Double, val time: Long) {

    val latitude: Double
        get() = latLng.latitude

    val longitude: Double
        get() = latLng.longitude

    val isValid: Boolean
        get() = latLng.isValid()

    /**
     * The point was placed by Wi-Fi positioning (the tracker marks such fixes with the accuracy
     * 10.1 or 10.2 m); the spike filter takes a narrower angle for them.
     */
    fun useNarrowAngle(): Boolean = abs(accuracy - 10.1) < 1e-6 || abs(accuracy - 10.2) < 1e-6
}
