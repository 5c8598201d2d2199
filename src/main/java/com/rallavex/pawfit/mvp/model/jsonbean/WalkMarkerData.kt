package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A walk marker as the walk server sends it; type is a PawfitWalkMarkerType name.
 */
class WalkMarkerData {
    var id: Long = 0
    var time: Long = 0
    var lat: Double = 0.0
    var lng: Double = 0.0
    var icon: String? = null
    var content: String? = null
    var type: String = ""
    var selectedPetId: Long? = null
}
