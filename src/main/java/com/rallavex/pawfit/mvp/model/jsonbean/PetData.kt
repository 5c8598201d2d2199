package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A pet as the server sends it. homeWifis is a JSON list of [WifiInfo], safezones a comma list
 * of zone ids, badgeData a JSON object; a pet with a non-empty archived value is archived.
 */
class PetData {
    var pid: Long = 0
    var type: Int = 0
    var name: String? = null
    var isMixed: Boolean = false
    var breed: String? = null
    var birthday: Int = 0
    var height: Double = 0.0
    var weight: Double = 0.0
    var isMale: Boolean = false
    var goal: Int = 0
    var goalType: Int = 0
    var goalHour: Int = 0
    var tenantId: Int = 0
    var projectId: Int = 0
    var ssid: String? = null
    var enable: Boolean = false
    var idname: Boolean = false
    var idpet: Boolean = false
    var idsilence: Boolean = false
    var idphone: Boolean = false
    var idaddress: Boolean = false
    var lowerTemp: Int = 0
    var upperTemp: Int = 0
    var image: String? = null
    var homeLat: Double = 0.0
    var homeLng: Double = 0.0
    var walkUpdate: Long = 0
    var walkMax: Int = 0
    var homeWifis: String? = null
    var homeWifiAddress: String? = null
    var safezones: String? = null
    var archived: String? = null
    var badgeData: String? = null
    var tracker: TrackerData? = null

    /**
     * The tracker attached to the pet.
     */
    class TrackerData {
        var tid: Long = 0
        var identity: String? = null
        var type: String? = null
        var gpsLiveCheckTimer: Long = 0
        var lightLiveCheckTimer: Long = 0
        var speakerLiveCheckTimer: Long = 0
        var tenantId: Int = 0
        var projectId: Int = 0
        var isDebug: Boolean = false
        var isRemoteShutdown: Boolean = false
        var isAutoUpdate: Boolean = false
        var isNetworkOutageAlert: Boolean = false
        var audioUpdateTime: Long = 0
        var state: Int = 0
        var isSavingMode: Boolean = false
        var isLongBatteryLifeMode: Boolean = false
        var country: String? = null
        var simServiceStatus: String? = null
        var status: Int = 0
    }
}
