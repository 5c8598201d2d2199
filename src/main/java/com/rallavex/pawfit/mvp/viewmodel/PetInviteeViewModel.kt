/*
 * Runs at most one invitee query at a time, because each call cancels the job before it and then
 * fetches the invitees for the current user and saves them with the pet. The outcome goes out
 * through the tag channels inherited from TagStatusNoLiveViewModel. Success carries only the
 * QUERY_SUCCESS tag and none of the invitees. Failure carries QUERY_FAIL with the error.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads the users a pet is shared with and stores them with the pet.
 */
class PetInviteeViewModel(
    private val petDataRepository: PetDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val QUERY_SUCCESS = "QueryPetInviteeSuccess"
        const val QUERY_FAIL = "QueryPetInviteeFail"
    }

    private var job: Job? = null

    fun queryInvitees(pet: PetRecord) {
        val user = getCurrentUserRecord()
        // Cancelling first drops an earlier query, perhaps for another pet, before it can report.
        job?.cancel()
        job = viewModelScope.launch {
            // The save runs only after a successful fetch. A fetch error therefore skips saving
            // and is reported as QUERY_FAIL, as is a failed save.
            val response = petDataRepository.getInviteeOfPet(user, pet)
                .flatMap { petDataRepository.saveInviteesOfPet(pet, it) }
                .toSuspendRequestSingle()
            when (response) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(QUERY_FAIL, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(QUERY_SUCCESS))
            }
        }
    }

    /**
     * A query still running is dropped and reports nothing.
     */
    fun stopQuery() {
        job?.cancel()
        job = null
    }
}
