/*
 * Both public methods build an RxJava Observable<Boolean> from the repository and hand it, with
 * their tag pair, to request. request collects the stream in viewModelScope and maps the answer to
 * a tag. The current user is read before the coroutine starts. Profile and photo updates use
 * separate tags, so a screen can run both and tell which one ended.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.mapToSuccess
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import io.reactivex.Observable
import kotlinx.coroutines.launch

/**
 * Updates a pet's profile fields or its photo on the server and then locally.
 */
class UpdatePetViewModel(
    private val petDataRepository: PetDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val UPDATE_PET_SUCCESS = "UpdatePetSuccess"
        const val UPDATE_PET_ERROR = "UpdatePetError"
        const val UPDATE_PET_PHOTO_SUCCESS = "UpdatePetPhotoSuccess"
        const val UPDATE_PET_PHOTO_ERROR = "UpdatePetPhotoError"
    }

    fun updatePet(pet: PetRecord, values: Map<String, Any?>) {
        val user = getCurrentUserRecord()
        // The values are copied into a new HashMap, so changes the caller makes to its own map
        // after this call do not reach the request.
        request(
            petDataRepository.updatePetProfile(user, pet, HashMap(values), true),
            UPDATE_PET_SUCCESS,
            UPDATE_PET_ERROR
        )
    }

    fun updatePhoto(pet: PetRecord, url: String) {
        val user = getCurrentUserRecord()
        // mapToSuccess turns the photo call into the Boolean stream that request expects.
        request(
            petDataRepository.updatePetPhoto(user, pet, url).mapToSuccess(),
            UPDATE_PET_PHOTO_SUCCESS,
            UPDATE_PET_PHOTO_ERROR
        )
    }

    /**
     * A false answer from the server counts as an error under the error tag.
     */
    private fun request(call: Observable<Boolean>, successTag: String, errorTag: String) {
        viewModelScope.launch {
            // toSuspendRequestSingle suspends until the Observable answers. For example,
            // Content(true) posts successTag, while Content(false) posts errorTag with the generic
            // request message.
            when (val response = call.toSuspendRequestSingle()) {
                is HttpResponse.Error ->
                    tagError.setNoLiveValue(TagThrowable(errorTag, response.error))

                is HttpResponse.Content -> if (response.value) {
                    tagSuccess.setNoLiveValue(TagSuccess(successTag))
                } else {
                    tagError.setNoLiveValue(TagThrowable(errorTag, RuntimeException(R.string.error_send_request.getString2())))
                }
            }
        }
    }
}
