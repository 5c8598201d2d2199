/*
 * The three calls each send one request for the current user and report success on their own
 * channel. Every failure goes to the shared error channel, so an observer of error cannot tell
 * which call failed.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetRegisterData
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Creates or changes a pet of a walk friend. A created pet arrives on [createdPet], a changed
 * one on [updateResult]; [saveCompleted] follows the picture being set.
 */
class CreateWalkPetViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : ViewModel() {

    val createdPet = NoLiveData<WalkFriendPetRecord>()
    val updateResult = NoLiveData<Boolean>()
    /**
     * Carries the repository's Boolean for the picture change. It is not a plain completion
     * signal.
     */
    val saveCompleted = NoLiveData<Boolean>()
    val error = NoLiveData<Throwable>()

    fun createWalkPet(data: WalkPetRegisterData) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            when (val response = suspendRequest { walkDataRepository.addOthersPet(user, data) }) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> createdPet.setNoLiveValue(response.value)
            }
        }
    }

    fun updateWalkPet(pet: WalkFriendPetRecord, data: WalkPetRegisterData) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // The Boolean is passed on unchecked: a false result arrives on updateResult as a
            // value, not on error.
            when (val response = suspendRequest { walkDataRepository.updateOtherPet(user, pet, data) }) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> updateResult.setNoLiveValue(response.value)
            }
        }
    }

    fun updateWalkPetImage(pet: WalkFriendPetRecord, url: String) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // As with updateWalkPet, a false value is delivered on saveCompleted instead of being
            // turned into an error.
            when (val response = suspendRequest { walkDataRepository.updateOtherPetImage(user, pet, url) }) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> saveCompleted.setNoLiveValue(response.value)
            }
        }
    }
}
