/*
 * One request ends the permission. Its outcome is reported through the tagSuccess and tagError
 * channels inherited from TagStatusNoLiveViewModel, tagged with the companion constants.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Ends a granted tracker permission before its end time: it ends now.
 */
class AuthInfoViewModel(
    private val bindPetDataRepository: BindPetDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val REVOKE_AUTH_SUCCESS = "RevokeAuthSuccess"
        const val REVOKE_AUTH_ERROR = "RevokeAuthError"
    }

    fun revokeAuth(history: AuthPetHistory) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // The same instant, taken when the coroutine runs, is passed for both time arguments
            // of cancelAuthPet.
            val now = System.currentTimeMillis()
            val response = suspendRequest { bindPetDataRepository.cancelAuthPet(user, history, now, now) }
            // An Error carries the request's throwable under RevokeAuthError. Any Content counts
            // as success, whatever its value.
            when (response) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(REVOKE_AUTH_ERROR, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(REVOKE_AUTH_SUCCESS))
            }
        }
    }
}
