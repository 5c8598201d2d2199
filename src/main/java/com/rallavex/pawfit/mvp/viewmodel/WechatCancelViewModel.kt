/*
 * Unlike the tag ViewModels, this one keeps its own private success and error NoLiveData and
 * exposes them through successData and errorData. cancelPayment reads the current user, calls
 * wechatCancel in viewModelScope and posts exactly one of the two per call.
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
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.source.payment.NeoPaymentDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Cancels a WeChat payment.
 */
class WechatCancelViewModel(
    private val neoPaymentDataRepository: NeoPaymentDataRepository
) : ViewModel() {

    companion object {
        const val CANCEL_SUCCESS = "CancelPaymentSuccess"
        const val CANCEL_FAIL = "CancelPaymentFail"
    }

    private val success = NoLiveData<TagSuccess>()
    private val error = NoLiveData<TagThrowable>()

    fun successData(): NoLiveData<TagSuccess> = success

    fun errorData(): NoLiveData<TagThrowable> = error

    fun cancelPayment(payment: PaymentStatusRecord) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest { neoPaymentDataRepository.wechatCancel(user, payment) }
            when {
                // The branch order matters: the cast in the next branch relies on Error having
                // been handled here. A true value posts CANCEL_SUCCESS. False becomes CANCEL_FAIL
                // with the generic request message, so the screen sees the same fail tag for a
                // refused cancel and for a failed request.
                response is HttpResponse.Error -> error.setNoLiveValue(TagThrowable(CANCEL_FAIL, response.error))
                (response as HttpResponse.Content).value -> success.setNoLiveValue(TagSuccess(CANCEL_SUCCESS))
                else -> error.setNoLiveValue(
                    TagThrowable(CANCEL_FAIL, RuntimeException(R.string.error_send_request.getString2()))
                )
            }
        }
    }
}
