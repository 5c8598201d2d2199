/*
 * Cancels a subscription by reporting a payment status record for the current user through the
 * repository. The outcome reaches the view on the main thread, tagged "CancelSubscriptionSuccess"
 * or "CancelSubscriptionFail", and the subscription is passed to add.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.SubscriptionCancelContract
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

class SubscriptionCancelPresenter(
    private val view: SubscriptionCancelContract.IView,
    private val paymentDataRepository: PaymentDataRepository,
) : SubscriptionCancelContract.Presenter, IDisposables by IDisposablesImpl()  {

    override fun cancelSubscription(payment: PaymentStatusRecord) {
        paymentDataRepository.reportPaymentStatus(getCurrentUserRecord(), payment)
            .observeOnMainThread()
            .subscribe({
                // Whatever the report emits is ignored, and only the success tag is shown.
                view.showSuccess("CancelSubscriptionSuccess")
            },{
                // The failure text comes from getErrorMessage.
                view.showFail("CancelSubscriptionFail",it.getErrorMessage())
            }).also { add(it) }
    }

}
