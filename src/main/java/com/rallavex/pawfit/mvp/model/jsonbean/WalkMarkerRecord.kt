package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.imap.ILatLng

/**
 * A marker put on the map during a walk (a photo, a video, or something the pet did or met), for
 * the selected pet of the walk it belongs to (selectedPetId).
 */
class WalkMarkerRecord {
    var id: Long = 0
    var time: Long = 0
    var lat: Double = 0.0
    var lng: Double = 0.0
    /** The photo's or video's file on the server; null for the other types. */
    var icon: String? = null
    var content: String? = null
    var type: PawfitWalkMarkerType = PawfitWalkMarkerType.PHOTO
    var selectedPetId: Long? = null

    val postion: ILatLng
        get() = ILatLng(lat, lng)
}
