/*
 * Sends a new pawfit id for the current user through one repository call. The call's Boolean
 * result becomes a success event when true. When false, it becomes an error event with the generic
 * send-request error. A failed request is published with its own error, and both event types carry
 * the update tags.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Binds a new pawfit id to the current user; the server refuses an id that is already taken.
 */
class PawfitIdViewModel(
    private val userDataRepository: UserDataRepository
) : ViewModel() {

    companion object {
        const val UPDATE_PAWFIT_ID_SUCCESS = "UpdatePawfitIdSuccess"
        const val UPDATE_PAWFIT_ID_ERROR = "UpdatePawfitIdError"
    }

    val successData = NoLiveData<TagSuccess>()
    val throwableData = NoLiveData<TagThrowable>()

    fun updatePawfitId(pawfitId: String) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // The Boolean from isPawfitIdBound is used directly as the outcome of the update: true
            // is a success.
            val response = suspendRequest { userDataRepository.isPawfitIdBound(user, pawfitId) }
            when {
                // This smart-cast check must come first, because the next branch casts the
                // response to Content without checking.
                response is HttpResponse.Error ->
                    throwableData.setNoLiveValue(TagThrowable(UPDATE_PAWFIT_ID_ERROR, response.error))

                (response as HttpResponse.Content).value ->
                    successData.setNoLiveValue(TagSuccess(UPDATE_PAWFIT_ID_SUCCESS))

                else -> throwableData.setNoLiveValue(
                    TagThrowable(UPDATE_PAWFIT_ID_ERROR, RuntimeException(R.string.error_send_request.getString2()))
                )
            }
        }
    }
}
