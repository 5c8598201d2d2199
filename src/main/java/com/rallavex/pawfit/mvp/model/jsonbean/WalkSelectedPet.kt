package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName

/**
 * A pet taking part in a walk, as the walk server sends it: how it is tracked (device or phone),
 * its walk figures and markers, the message left on it and the authorisation remark (JSON).
 */
class WalkSelectedPet {
    var id: Long = 0
    var pid: Long = 0
    var category: String? = null
    var deviceId: String? = null
    @SerializedName("useMobile")
    var isUseMobile: Boolean = false
    var markers: List<WalkMarkerData>? = null
    var distance: Double = 0.0
    var status: String? = null
    var steps: Int = 0
    var avgPace: Double = 0.0
    var name: String? = null
    var weight: Double = 0.0
    var birthday: Int = 0
    var image: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var message: String? = null
    var remark: String? = null
    /** The pet's walk is shared live. */
    var sharing: Boolean = false
}
