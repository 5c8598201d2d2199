/*
 * Registration and the reload of the pet list run one after the other inside a single coroutine
 * started by each call. Both kinds of failure use the same REGISTER_PET_ERROR tag, so the tag
 * alone does not show whether the pet was created. A pid arriving before the error shows that it
 * was.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Registers a new pet. The new pet id is sent on [pid] as soon as the server returns it; the
 * user's pet list is then reloaded and stored, and only after that is success reported.
 */
class RegisterPetViewModel(
    private val petDataRepository: PetDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val REGISTER_PET_SUCCESS = "RegisterPetSuccess"
        const val REGISTER_PET_ERROR = "RegisterPetError"
    }

    val pid = NoLiveData<Long>()

    fun registerPet(petRegister: PetRegister) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val registered = petDataRepository.registerPet(user, petRegister)
                .mapToData()
                .toSuspendRequestSingle()
            // Returning here on failure means no pid is sent and no reload happens.
            if (registered is HttpResponse.Error) {
                tagError.setNoLiveValue(TagThrowable(REGISTER_PET_ERROR, registered.error))
                return@launch
            }
            // The cast relies on Error having been handled above. pid is sent before the reload,
            // so the caller learns the new id even if the reload then fails.
            pid.setNoLiveValue((registered as HttpResponse.Content).value.pid)
            // The reload fetches all of the user's pets and saves them, so the new pet is stored
            // locally before success is reported. A failed fetch skips the save.
            val refreshed = petDataRepository.queryRemotePets(user)
                .mapToData()
                .flatMap { pets -> petDataRepository.savePets(user, pets) }
                .toSuspendRequestSingle()
            when (refreshed) {
                is HttpResponse.Error ->
                    tagError.setNoLiveValue(TagThrowable(REGISTER_PET_ERROR, refreshed.error))

                is HttpResponse.Content ->
                    tagSuccess.setNoLiveValue(TagSuccess(REGISTER_PET_SUCCESS))
            }
        }
    }
}
