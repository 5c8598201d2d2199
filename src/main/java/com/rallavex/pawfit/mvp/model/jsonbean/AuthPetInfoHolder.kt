package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.SendAuthPetHistoryRecord

/**
 * The authorisations the user gave friends over the user's pets, at most one per pet, kept in
 * memory for the session.
 */
class AuthPetInfoHolder {
    private val histories = HashMap<Long, AuthPetHistory>()

    /** The pets the user last sent an authorisation for; set when a send succeeds. */
    private var lastSendRecord: SendAuthPetHistoryRecord? = null

    fun getLastSendRecord(): SendAuthPetHistoryRecord? = lastSendRecord

    fun setLastSendRecord(record: SendAuthPetHistoryRecord?) {
        lastSendRecord = record
    }

    /** Keeps [list] as the session's authorisations, the last one of each pet. */
    fun setHistories(list: List<AuthPetHistory>) {
        histories.clear()
        list.associateByTo(histories) { it.petId }
    }

    /** The authorisation over the pet [pid], whether over or not; null when there is none. */
    fun findHistory(pid: Long): AuthPetHistory? = histories[pid]

    /** Drops [history], unless the pet's entry has been replaced by another one meanwhile. */
    fun remove(history: AuthPetHistory) {
        histories.remove(history.petId, history)
    }

    /** The pet [pid] has an authorisation that is not over yet. */
    fun isAuthorized(pid: Long): Boolean =
        findHistory(pid)?.isValid(System.currentTimeMillis()) == true
}
