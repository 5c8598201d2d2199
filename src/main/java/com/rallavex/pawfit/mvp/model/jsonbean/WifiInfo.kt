package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.rallavex.imap.ILatLng
import kotlinx.parcelize.Parcelize

/**
 * A Wi-Fi network as stored for a pet or a safe zone (home Wi-Fi lists, zone Wi-Fi lists): its
 * name, MAC address, password, security type and the place it was set at.
 */
@Parcelize
class WifiInfo(
    var ssid: String = "",
    var mac: String = "",
    var pwd: String = "",
    var security: Int = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) : Parcelable {

    val latLng: ILatLng
        get() = ILatLng(latitude, longitude)
}
