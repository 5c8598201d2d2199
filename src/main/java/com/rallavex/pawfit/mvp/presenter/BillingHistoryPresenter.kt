/*
 * Loads the payment records for one billing item and passes them to the view on the main thread,
 * newest first, followed by a success tag. If the query fails, the view gets a failure tag with
 * the error message instead, and the subscription is stored in the delegated disposables holder.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.BillingHistoryContract
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

class BillingHistoryPresenter constructor(
    private val view: BillingHistoryContract.IView,
    private val paymentDataRepository: PaymentDataRepository,
) : BillingHistoryContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Records are looked up by the current user record together with the item's identity and id;
     * for example, payments with times 3, 9 and 5 are shown as 9, 5, 3.
     */
    override fun queryBillingHistory(billingItem: BillingItemRecord) {
        paymentDataRepository.queryPaymentRecords(
            getCurrentUserRecord(),
            billingItem.identity,
            billingItem.id
        ).observeOnMainThread().subscribe(
            {
                // Payments are shown in descending order
                view.showPayments(it.sortedByDescending { payment -> payment.time })
                view.showSuccess("QueryBillingHistorySuccess")
            },
            {
                view.showFail("QueryBillingHistoryHistory", it.getErrorMessage())
            }
        ).also { add(it) }
    }

}
