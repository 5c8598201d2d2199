package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The reply to registering a pet: the new pet's id.
 */
class PetIdResp(var petId: Long = 0) {
    val pid: Long
        get() = petId
}
