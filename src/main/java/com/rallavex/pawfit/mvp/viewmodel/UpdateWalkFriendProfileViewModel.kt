/*
 * The two public methods differ only in the map they send and in their tag pair; request does the
 * rest. It reads the current user on the calling thread, then runs the given suspend call with
 * that user inside suspendRequest in viewModelScope.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Changes a walk friend's profile fields or picture on the server and in the friend list.
 */
class UpdateWalkFriendProfileViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val UPDATE_PROFILE_SUCCESS = "UpdateWalkFriendProfileSuccess"
        const val UPDATE_PROFILE_ERROR = "UpdateWalkFriendProfileError"
        const val UPDATE_IMAGE_SUCCESS = "UpdateWalkFriendImageSuccess"
        const val UPDATE_IMAGE_ERROR = "UpdateWalkFriendImageError"
    }

    fun updateProfile(friend: WalkFriendRecord, values: Map<String, Any?>) {
        request(UPDATE_PROFILE_SUCCESS, UPDATE_PROFILE_ERROR) { user ->
            walkDataRepository.updateFriend(user, friend, values)
        }
    }

    fun updateImage(friend: WalkFriendRecord, url: String) {
        // A picture change is a profile update of the single field "image", set to the uploaded
        // url.
        request(UPDATE_IMAGE_SUCCESS, UPDATE_IMAGE_ERROR) { user ->
            walkDataRepository.updateFriend(user, friend, mapOf("image" to url))
        }
    }

    /**
     * call returns nothing, so success means only that it finished without an Error; the changed
     * values are not read back here.
     */
    private fun request(
        successTag: String,
        errorTag: String,
        call: suspend (com.rallavex.pawfit.mvp.model.room.record.UserRecord) -> Unit
    ) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // Error posts errorTag with its cause and Content posts successTag; each call emits
            // exactly one of the two.
            when (val response = suspendRequest { call(user) }) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(errorTag, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(successTag))
            }
        }
    }
}
