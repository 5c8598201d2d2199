package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A walk as the walk server sends it: who walked, when, how far and how fast, and its pets.
 */
class PawfitWalkData {
    var id: Long = 0
    var uid: Long = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var status: String? = null
    var distance: Double = 0.0
    var pace: Double = 0.0
    var pets: List<WalkSelectedPet>? = null
}
