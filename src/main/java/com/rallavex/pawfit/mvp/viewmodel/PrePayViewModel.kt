/*
 * Runs a two-step prepayment in the view model's coroutine scope: it gets or creates a billing
 * item for the current user and the given identity, then requests a WeChat prepay for that item's
 * id. One callback receives null on success or the error that ended the flow.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.payment.NeoPaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import kotlinx.coroutines.launch

class PrePayViewModel(
    private val paymentDataRepository: PaymentDataRepository,
    private val neoPaymentDataRepository: NeoPaymentDataRepository
) : ViewModel() {

    /**
     * The current user record is fetched once, on first access, and then reused by both requests.
     */
    private val userLazy = lazy {
        getCurrentUserRecord()
    }
    private val user: UserRecord get() = userLazy.value

    fun prePay(identity: String, callback: (Throwable?) -> Unit) {
        viewModelScope.launch {
            val item = paymentDataRepository.queryOrCreateBillingItem(user, identity).toSuspendRequestSingle()
            val billingItem = when (item) {
                is HttpResponse.Content -> item.value
                is HttpResponse.Error -> {
                    callback(item.error)
                    // Ends the coroutine here, so no prepay is attempted without a billing item.
                    return@launch
                }
            }
            val pay =
                suspendRequest { neoPaymentDataRepository.wechatPrePay(user, billingItem.id) }
            when (pay) {
                is HttpResponse.Content -> {
                    callback(null)
                }
                is HttpResponse.Error -> {
                    // Only JsonResponse errors carry a code; any other error gives null here and
                    // is passed to the callback.
                    val code = (pay.error as? JsonResponse.Error)?.code
                    // Error code 320 is not reported as a failure
                    if (code == 320) {
                        callback(null)
                    } else {
                        callback(pay.error)
                    }
                }
            }
        }
    }
}
