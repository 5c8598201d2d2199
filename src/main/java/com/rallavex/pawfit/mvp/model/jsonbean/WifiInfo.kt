package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.rallavex.imap.DeviceLocation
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

    /** Where the Wi-Fi was set; null while it has none (its callers fall back to other positions). */
    val latLng: ILatLng?
        get() = ILatLng(latitude, longitude).takeIf { it.isValid() }

    // Security type 6 is reported as 4, as for P3WifiData
    val legalSecurity: Int
        get() = if (security == 6) 4 else security

    /**
     * The place the network was set at, or null when none was (both coordinates 0).
     */
    val location: DeviceLocation?
        get() = if (latitude == 0.0 && longitude == 0.0) null else DeviceLocation(latitude, longitude, 0f)
}
