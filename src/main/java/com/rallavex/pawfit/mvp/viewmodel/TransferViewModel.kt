/*
 * One transfer runs three server steps in order inside a single coroutine: look up the target
 * identity, move the billing item, then reload the pets. Each step starts only after the previous
 * one has answered. The first failure posts TRANSFER_ERROR and ends the run, so a bad identity
 * never reaches the payment call.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Moves a subscription to another tracker (by identity). The identity is checked with the server
 * first; after the move the user's pets are reloaded so both trackers show their new state.
 */
class TransferViewModel(
    private val paymentDataRepository: PaymentDataRepository,
    private val petDataRepository: PetDataRepository,
    private val trackDataRepository: TrackDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val TRANSFER_SUCCESS = "TransferSuccess"
        const val TRANSFER_ERROR = "TransferError"
    }

    fun transfer(item: BillingItemRecord, toIdentity: String) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // Only the failure of this lookup matters; the tracker id it returns is not used
            // further.
            val checked = trackDataRepository.getTrackerId(user, toIdentity).toSuspendRequestSingle()
            if (checked is HttpResponse.Error) {
                tagError.setNoLiveValue(TagThrowable(TRANSFER_ERROR, checked.error))
                return@launch
            }
            val moved = suspendRequest { paymentDataRepository.transferBillingItem(user, item, toIdentity) }
            when {
                // A Content whose value is anything but true (false or null) becomes an error with
                // the generic request message, so the screen sees the same error tag in both
                // cases.
                moved is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(TRANSFER_ERROR, moved.error))
                (moved as HttpResponse.Content).value != true -> tagError.setNoLiveValue(
                    TagThrowable(TRANSFER_ERROR, RuntimeException(R.string.error_send_request.getString2()))
                )
                else -> {
                    // The reload is awaited but its outcome is not checked: TRANSFER_SUCCESS
                    // follows once it has answered, whether it succeeded or not.
                    petDataRepository.queryRemotePets(user).toSuspendRequestSingle()
                    tagSuccess.setNoLiveValue(TagSuccess(TRANSFER_SUCCESS))
                }
            }
        }
    }
}
