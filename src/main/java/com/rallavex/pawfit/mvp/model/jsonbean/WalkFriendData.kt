package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A walk friend as the walk server lists it, with the friend's pets.
 */
class WalkFriendData {
    var id: Long = 0
    var uid: Long = 0
    var hostId: Long = 0
    var name: String? = null
    var image: String? = null
    var email: String? = null
    var mobile: String? = null
    var pawfitId: String? = null
    var address1: String? = null
    var address2: String? = null
    var postcode: String? = null
    var acceptedTime: Long = 0
    var allow: Boolean = false
    var family: Boolean = false
    var pets: List<WalkFriendPet>? = null
}
