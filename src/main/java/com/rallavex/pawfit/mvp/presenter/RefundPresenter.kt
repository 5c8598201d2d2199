package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.RefundContract
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

class RefundPresenter(
    private val view: RefundContract.IView,
    private val paymentDataRepository: PaymentDataRepository,
) : RefundContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun refundPayment(payment: PaymentStatusRecord) {
        val record = getCurrentUserRecord()
        paymentDataRepository.confirmPayment(record, payment)
            .observeOnMainThread()
            .subscribe({
                // On success the generic message is shown first, then showData gets the
                // same payment and key.
                view.showSuccess("RefundSuccess")
                view.showData(payment,"RefundSuccess")
            }, {
                // On failure only showFail runs, and showData is never called.
                view.showFail("RefundFail", it.getErrorMessage())
            })
            .also { add(it) }
    }

}
