package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.PaymentPendingContract
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

/**
 * Keeps the pending marks of payments whose result the server has not confirmed yet.
 */
class PaymentPendingPresenter(
    private val view: PaymentPendingContract.IView,
    private val paymentDataRepository: PaymentDataRepository
) : PaymentPendingContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun startPolling(paymentId: Long) {
        paymentDataRepository.markPaymentPending(paymentId)
    }

    /**
     * Null when the payment is not marked or its mark has expired.
     */
    override fun queryPendingPayment(paymentId: Long): Long? {
        return paymentDataRepository.getPaymentPendingTime(paymentId)
    }
}
