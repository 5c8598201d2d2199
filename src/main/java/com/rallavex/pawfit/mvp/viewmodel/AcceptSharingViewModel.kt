/*
 * The share is accepted with the invitation token and the invitee id through the user repository.
 * That call is turned into a suspend response with toSuspendRequestSingle, and the outcome is
 * posted on the tagError and tagSuccess streams that come from TagStatusNoLiveViewModel.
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
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Accepts a pet another user shared. The error is passed on as the server sent it, so the screen
 * can tell its codes apart.
 */
class AcceptSharingViewModel(
    private val userDataRepository: UserDataRepository
) : TagStatusNoLiveViewModel() {

    /**
     * The screen matches on these tags to tell this view model's results apart.
     */
    companion object {
        const val ACCEPT_SUCCESS = "AcceptSharingPetSuccess"
        const val ACCEPT_FAIL = "AcceptSharingPetFail"
    }

    fun acceptSharing(pet: PetRecord, inviteeName: String, inviteeId: Long, token: String) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // Any Content counts as success. Its value is not inspected, unlike the Boolean checks
            // in the other accept view models.
            val response = userDataRepository.acceptPetSharing(user, token, inviteeId).toSuspendRequestSingle()
            when (response) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(ACCEPT_FAIL, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(ACCEPT_SUCCESS))
            }
        }
    }
}
