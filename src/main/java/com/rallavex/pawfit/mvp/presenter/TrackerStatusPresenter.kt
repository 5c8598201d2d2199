/*
 * Tells a callback whether the current user's tracker needs payment. The payment customer cache is
 * queried first, unless the user already has a payment record. The billing item for the tracker
 * identity is then queried or created, and its needToPay flag is delivered on the main thread. The
 * subscription is added to the delegated disposables.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.needToPay
import com.rallavex.pawfit.mvp.contract.TrackerStatusContract
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import io.reactivex.Observable

class TrackerStatusPresenter(private val view : TrackerStatusContract.IView,
                             private val paymentDataRepository: PaymentDataRepository) : TrackerStatusContract.Presenter ,
    IDisposables by IDisposablesImpl() {

    override fun queryTrackerPaymentStatus(identity: String, callback: OtherCallback<Boolean>) {
        val record = getCurrentUserRecord()
        (if (record.userFlavors.hasPaymentRecord()) Observable.just(0) else paymentDataRepository.queryPayCustomerCache(record))
            .flatMap {
            paymentDataRepository.queryOrCreateBillingItem(record, identity)
        }.observeOnMainThread()
            .subscribe(
                {
                    // Exactly one callback argument is non-null: the flag on success, the error on
                    // failure.
                    callback(it.needToPay,null)
                },{
                    callback(null,it)
                }
            )
            .also { add(it) }
    }

}
