/*
 * Sends invitee changes for the current user's shared pets to the repositories, with each request
 * in its own viewModelScope coroutine. A nickname change only logs a failed request. A removal
 * reports its outcome through the tagError and tagSuccess fields inherited from
 * TagStatusNoLiveViewModel, under the tags in the companion object.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Renames and removes the users a pet is shared with.
 */
class InviteeManagerViewModel(
    private val petDataRepository: PetDataRepository,
    private val userDataRepository: UserDataRepository
) : TagStatusNoLiveViewModel() {

    /**
     * The screen matches these tags against TagSuccess and TagThrowable to tell a removal's
     * outcome apart from other events on the shared tag fields.
     */
    companion object {
        const val REMOVE_INVITEE_SUCCESS = "RemoveInviteeSuccess"
        const val REMOVE_INVITEE_FAIL = "RemoveInviteeFail"
    }

    /**
     * The screen shows the new name at once; a failure is only logged.
     */
    fun updateNickname(invitee: InviteeRecord, nickname: String) {
        viewModelScope.launch {
            // The request's outcome comes back as an HttpResponse, and only its Error case is
            // acted on, by logging the stack trace.
            val response = userDataRepository.updateInviteeNickname(invitee, nickname).toSuspendRequestSingle()
            if (response is HttpResponse.Error) {
                AppLog.errorWithTag("InviteeManagerViewModel", AppLog.getStackTraceString2(response.error))
            }
        }
    }

    /**
     * notify tells the removed user about it.
     */
    fun removeInvitee(pet: PetRecord, invitee: InviteeRecord, notify: Boolean) {
        // The user is read on the calling thread before the coroutine starts, so the removal is
        // sent for the user who was current at the time of the call.
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = petDataRepository.removePetSharing(user, pet, invitee, notify).toSuspendRequestSingle()
            when (response) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(REMOVE_INVITEE_FAIL, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(REMOVE_INVITEE_SUCCESS))
            }
        }
    }
}
