package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A pet shared with the user, as the server sends it: the owner (oid), the pet, its tracker and
 * its settings. homeWifis is a JSON list, safezones a comma list of zone ids, badgeData a JSON
 * object.
 */
class InviteePetData {
    var pid: Long = 0
    var tid: Long = 0
    var oid: Long = 0
    var identity: String? = null
    var type: Int = 0
    var name: String? = null
    var breed: String? = null
    var isMixed: Boolean = false
    var enable: Boolean = false
    var goal: Int = 0
    var goalType: Int = 0
    var goalHour: Int = 0
    var imageId: String? = null
    var birthday: Int = 0
    var height: Double = 0.0
    var weight: Double = 0.0
    var isMale: Boolean = false
    var upperTemp: Int = 0
    var lowerTemp: Int = 0
    var ssid: String? = null
    var powerSavingMode: Boolean = false
    var longBatteryLifeMode: Boolean = false
    var homeWifis: String? = null
    var homeWifiAddress: String? = null
    var gpsLiveCheckTimer: Long = 0
    var speakerLiveCheckTimer: Long = 0
    var lightLiveCheckTimer: Long = 0
    var safezones: String? = null
    var badgeData: String? = null
}
