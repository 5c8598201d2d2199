package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A walk friend's pet as the walk server lists it; originPetId is set when it is one of the
 * owner's tracked pets.
 */
class WalkFriendPet {
    var id: Long = 0
    var originPetId: Long? = null
    var name: String? = null
    var type: Int = 0
    var breed: String? = null
    var mixed: Boolean = false
    var male: Boolean = false
    var image: String? = null
    var weight: Double = 0.0
    var birthday: Int = 0
    var useMobile: Boolean = false
    var deviceId: String? = null
}
