/*
 * Each answer to a location-sharing invitation runs as a coroutine in the view model's scope. Its
 * outcome goes out on two NoLiveData streams, one for successes and one for failures. Every value
 * carries one of the companion's tag strings, so a single observer can tell accept from reject and
 * success from failure. The current user record is read on the calling thread before any request
 * starts.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.sharelocation.ShareLocationDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.service.ShareLocationDeviceService
import kotlinx.coroutines.launch

/**
 * Answers a friend's location-sharing invitation. Accepting an invitation whose sharing has
 * already ended reports SuccessAcceptSharingEnd.
 */
class AcceptLocationShareViewModel(
    private val shareLocationDataRepository: ShareLocationDataRepository
) : ViewModel() {

    /**
     * These are the tags carried by TagSuccess and TagThrowable, and observers compare against
     * these strings.
     */
    companion object {
        const val SUCCESS_ACCEPT = "SuccessAcceptSharing"
        const val SUCCESS_ACCEPT_END = "SuccessAcceptSharingEnd"
        const val ERROR_ACCEPT = "ErrorAcceptSharing"
        const val SUCCESS_REJECT = "SuccessRejectSharing"
        const val ERROR_REJECT = "ErrorRejectSharing"
    }

    /**
     * Both streams are private so only this class posts to them; screens observe them through
     * successData and errorData.
     */
    private val success = NoLiveData<TagSuccess>()
    private val error = NoLiveData<TagThrowable>()

    fun successData(): NoLiveData<TagSuccess> = success

    fun errorData(): NoLiveData<TagThrowable> = error

    /**
     * accessible lets the host see the user's location too; the user's last known location is
     * sent along.
     */
    fun acceptSharing(msg: ShareLocationMsg, accessible: Boolean) {
        val user = getCurrentUserRecord()
        // This is read once here, before the coroutine starts, so the location sent is the one
        // known when the user answered.
        val lastLocation = App.instance.recordRepository.lastLocation
        viewModelScope.launch {
            val response = suspendRequest {
                shareLocationDataRepository.acceptSharing(user, msg, accessible, lastLocation)
            }
            // A Content value of true means the share is still running. False means it had already
            // ended, and that case still counts as a success.
            when (response) {
                is HttpResponse.Error -> error.setNoLiveValue(TagThrowable(ERROR_ACCEPT, response.error))
                is HttpResponse.Content -> {
                    // An accepted share that is still running gets the location exchange started.
                    if (response.value) ShareLocationDeviceService.start(App.instance)
                    success.setNoLiveValue(TagSuccess(if (response.value) SUCCESS_ACCEPT else SUCCESS_ACCEPT_END))
                }
            }
        }
    }

    fun rejectSharing(msg: ShareLocationMsg) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest { shareLocationDataRepository.rejectSharing(user, msg) }
            when {
                // Reject treats a false Content value as a failure. Because that response carries
                // no throwable, it builds its own exception from the generic send-request error
                // string.
                response is HttpResponse.Error ->
                    error.setNoLiveValue(TagThrowable(ERROR_REJECT, response.error))

                (response as HttpResponse.Content).value ->
                    success.setNoLiveValue(TagSuccess(SUCCESS_REJECT))

                else -> error.setNoLiveValue(TagThrowable(ERROR_REJECT, RuntimeException(R.string.error_send_request.getString2())))
            }
        }
    }
}
