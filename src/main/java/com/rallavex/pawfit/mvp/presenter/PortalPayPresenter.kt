/*
 * Submits a completed payment choice for a plan. createPaymentUrl receives the plan, the payment
 * from payResult, the payment method and the absolute path of the app file pay.html. Only after
 * that call succeeds is the billing item for deviceId fetched. On success the view first gets the
 * same local path to display, then a success tag, and an error in either step goes straight to
 * showFail.
 */
package com.rallavex.pawfit.mvp.presenter

import android.util.Log
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.PortalPayContract
import com.rallavex.pawfit.mvp.model.jsonbean.PayResult
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

class PortalPayPresenter(
    private val view: PortalPayContract.IView,
    paymentDataRepository: PaymentDataRepository
) : PortalPayContract.Presenter,
    IDisposables by IDisposablesImpl() {
    private val paymentDataRepository: PaymentDataRepository

    init {
        this.paymentDataRepository = paymentDataRepository
    }

    override fun submitPayResult(
        deviceId: String,
        planId: Long,
        payResult: PayResult,
        paymentMethod: String
    ) {
        // The path is computed once, so the repository call and showData receive the same value.
        val localUrl = StoreConstant.appFile("pay.html").absolutePath
        val user = getCurrentUserRecord()
        val subscribe = paymentDataRepository.createPaymentUrl(
            user,
            planId,
            payResult.payment,
            localUrl,
            paymentMethod
        ).flatMap { paymentDataRepository.findBillingItem(user, deviceId) }
            .observeOnMainThread()
            .subscribe({
                view.showData(localUrl, "PortalPaySuccess")
                view.showSuccess("PortalPaySuccess")
            }) {
                Log.getStackTraceString(it)
                view.showFail("PortalPayFAIL", it.getErrorMessage())
            }
        add(subscribe)
    }
}
