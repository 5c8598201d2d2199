package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.imap.ILatLng

/**
 * The server's last word on a tracker: its capabilities, firmware version, the Wi-Fi it is on and
 * its last status with the last location.
 */
class LocationCache {
    var tid: Long = 0
    var model: String? = null
    var version: String? = null
    var pawfitVoice: Boolean = false
    var useMp3: Boolean = false
    var bluetooth: Boolean = false
    var wifiList: Boolean = false
    var wifi: Boolean = false
    var premium: Boolean = false
    var dogWalk: Boolean = false
    var bluetoothFirst: Boolean = false
    var wifiName: String? = null
    var status: Status? = null

    /** The cache holds a usable last location of the tracker. */
    fun isValid(): Boolean {
        val location = status?.location ?: return false
        return ILatLng(location.latitude, location.longitude).isValid()
    }

    class Status {
        var online: Boolean = false
        var networkType: Int = 0
        var power: Int = -1
        var signal: Int = 0
        var location: Location? = null
    }

    /**
     * A located fix; time in seconds. lbs lists the access points the fix was made from.
     */
    class Location {
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var accuracy: Double = 0.0
        var time: Long = 0
        var geoStatus: String? = null
        var northLatitude: String? = null
        var eastLongitude: String? = null
        var needAGpsReply: Boolean = false
        var lbs: Lbs? = null
    }

    class Lbs {
        var wifiAccessPoints: List<AccessPoint>? = null
    }

    class AccessPoint {
        var mac: String? = null
    }
}
