package com.rallavex.pawfit.mvp.model.source.pet.remote

import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo

/**
 * A wifi with no stored position counts as changed whenever the located position is valid.
 */
private object WifiLocationChanged : (Pair<WifiInfo, DeviceLocation>) -> Boolean {
    override fun invoke(it: Pair<WifiInfo, DeviceLocation>): Boolean {
        val locationP = it.second
        val wifiP = it.first
        val locationLatLng = locationP.latLng
        val wifiLatLng = wifiP.latLng

        // True when the located position is valid and differs from the one stored on the wifi
        return locationLatLng.isValid() && (wifiLatLng == null || !locationLatLng.nearlyEquals(wifiLatLng))
    }
}
