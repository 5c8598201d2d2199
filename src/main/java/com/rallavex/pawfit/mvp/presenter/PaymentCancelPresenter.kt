/*
 * Asks PaymentDataRepository to act on one payment record for the current user and reports the
 * Boolean answer to the view. True shows paymentCancelSuccess. A false answer and an error both
 * show paymentCancelFail, and only the error carries its message. The subscription is registered
 * with add, and repeated calls each send their own request.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.PaymentCancelContract
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

class PaymentCancelPresenter(
    private val view: PaymentCancelContract.IView,
    private val paymentDataRepository: PaymentDataRepository
) : PaymentCancelContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * The cancellation goes out through syncPaymentStatus, the repository call that cancels the
     * payment on the server.
     */
    override fun cancelPayment(payment: PaymentStatusRecord) {
        // The current user is read at call time, so the request goes out for whoever is signed in
        // then.
        paymentDataRepository.syncPaymentStatus(getCurrentUserRecord(), payment)
            .observeOnMainThread()
            .subscribe({ cancelled ->
                if (cancelled) {
                    view.showSuccess(PaymentCancelContract.paymentCancelSuccess)
                } else {
                    view.showFail(PaymentCancelContract.paymentCancelFail)
                }
            }, {
                view.showFail(PaymentCancelContract.paymentCancelFail, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
