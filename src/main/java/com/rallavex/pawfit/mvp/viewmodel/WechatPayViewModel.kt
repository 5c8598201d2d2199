package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.WechatPrePay
import com.rallavex.pawfit.mvp.model.source.payment.NeoPaymentDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Prepares a WeChat payment of a plan for a billing item: the server checks that the plan can be
 * paid, then creates the prepay order the WeChat client is opened with.
 */
class WechatPayViewModel(
    private val neoPaymentDataRepository: NeoPaymentDataRepository
) : ViewModel() {

    val prePayData = NoLiveData<WechatPrePay>()
    val errorData = NoLiveData<Throwable>()

    fun pay(item: Long, plan: Long) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                neoPaymentDataRepository.wechatPrecheck(user, item, plan)
                neoPaymentDataRepository.wechatSubmit(user, item, plan)
            }
            when (response) {
                is HttpResponse.Error -> errorData.setNoLiveValue(response.error)
                is HttpResponse.Content -> prePayData.setNoLiveValue(response.value)
            }
        }
    }
}
