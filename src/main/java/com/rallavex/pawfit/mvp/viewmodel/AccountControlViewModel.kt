/*
 * Each public call reads the current user record on the calling thread, then launches a request in
 * viewModelScope and reports its outcome through one-shot NoLiveData channels. Success and error
 * share one channel each and carry a tag from the companion, so a single observer can tell which
 * step finished. Nothing here enforces the order of the steps: deleteAccount can be called without
 * handlePayment having run first.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isPaymentRecurring
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Deleting the account: handlePayment first looks for a billing item that still renews (its id
 * goes to [itemIdLiveData] so the user can be warned); with none, HandlePaymentSuccess asks for
 * confirmation, and deleteAccount removes the account on the server.
 */
class AccountControlViewModel(
    private val userDataRepository: UserDataRepository,
    private val paymentDataRepository: PaymentDataRepository
) : ViewModel() {

    /**
     * Tags put on TagSuccess and TagThrowable so observers of the shared channels know which call
     * produced the event.
     */
    companion object {
        const val HANDLE_PAYMENT_SUCCESS = "HandlePaymentSuccess"
        const val HANDLE_PAYMENT_ERROR = "HandlePaymentError"
        const val DELETE_ACCOUNT_SUCCESS = "DeleteAccountSuccess"
        const val DELETE_ACCOUNT_ERROR = "DeleteAccountError"
    }

    val successLiveData = NoLiveData<TagSuccess>()
    val errorLiveData = NoLiveData<TagThrowable>()
    /**
     * Carries only the id of a renewing billing item. When this fires, neither success nor error
     * is sent for that call.
     */
    val itemIdLiveData = NoLiveData<Long>()

    fun handlePayment() {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // The billing query's result arrives as an HttpResponse, so a failure becomes the
            // Error branch here instead of an exception.
            when (val response = paymentDataRepository.queryBillingItems(user, true).toSuspendRequestSingle()) {
                is HttpResponse.Error ->
                    errorLiveData.setNoLiveValue(TagThrowable(HANDLE_PAYMENT_ERROR, response.error))

                is HttpResponse.Content -> {
                    // Only the first renewing item is reported. With three items of which the
                    // second and third renew, the second's id is sent. An empty list, or one with
                    // no renewing item, leads to HandlePaymentSuccess.
                    val recurring = response.value.firstOrNull { it.isPaymentRecurring }
                    if (recurring != null) {
                        itemIdLiveData.setNoLiveValue(recurring.id)
                    } else {
                        successLiveData.setNoLiveValue(TagSuccess(HANDLE_PAYMENT_SUCCESS))
                    }
                }
            }
        }
    }

    fun deleteAccount() {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest { userDataRepository.removeAccount(user) }
            when {
                // A Content whose value is false is also reported as DeleteAccountError, with a
                // RuntimeException carrying the error_send_request text. Every outcome therefore
                // ends in exactly one success or error event.
                response is HttpResponse.Error ->
                    errorLiveData.setNoLiveValue(TagThrowable(DELETE_ACCOUNT_ERROR, response.error))

                (response as HttpResponse.Content).value ->
                    successLiveData.setNoLiveValue(TagSuccess(DELETE_ACCOUNT_SUCCESS))

                else -> errorLiveData.setNoLiveValue(
                    TagThrowable(DELETE_ACCOUNT_ERROR, RuntimeException(R.string.error_send_request.getString2()))
                )
            }
        }
    }
}
