package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker leaving or entering a safe zone.
 */
class FireBaseSafeZoneResponse : FireBaseResponse() {
    var time: Long? = null
    var isOut: Boolean = false
    var zoneId: Long = 0
    var zoneName: String = ""
}
