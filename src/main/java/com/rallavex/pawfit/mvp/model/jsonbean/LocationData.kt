package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.imap.ILatLng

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
}
