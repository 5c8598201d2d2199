package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * One pet's figures in a running walk as the walk server sends them, with its last location.
 */
class WalkPetStatData {
    var distance: Double = 0.0
    var avgPace: Double = 0.0
    var initialSteps: Int = 0
    var steps: Int = 0
    var startTime: Long = 0
    var updateTime: Long = 0
    var petName: String? = null
    var birthday: Int = 0
    var icon: String? = null
    var weight: Double = 0.0
    var sharing: Boolean = false
    var started: Boolean = false
    var lastLat: Double = 0.0
    var lastLng: Double = 0.0
    var accuracy: Double = 0.0
}
