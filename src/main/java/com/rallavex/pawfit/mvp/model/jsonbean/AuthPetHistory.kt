package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * An authorisation the owner gave a friend (authorizedUid) over a pet, from startTime to endTime
 * (milliseconds).
 */
class AuthPetHistory(
    var petId: Long = 0,
    var authorizedUid: Long = 0,
    var startTime: Long = 0,
    var endTime: Long = 0
) {
    /**
     * Not over yet at now.
     */
    fun isValid(now: Long): Boolean = now < endTime

    /**
     * Not started yet at now.
     */
    fun isPending(now: Long): Boolean = now < startTime
}
