/*
 * Looks up the billing item for an identity on behalf of the current user and reports its
 * expiration time through a callback. A missing or inactive payment, an expiry judged to be past,
 * or a failed lookup all produce null.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

class SubTimePresenter(
    private val view: SubTimeContract.IView,
    private val paymentDataRepository: PaymentDataRepository,
) : SubTimeContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun querySubTime(identity: String, callback: (Long?) -> Unit) {
        paymentDataRepository.findBillingItem(getCurrentUserRecord(),identity).observeOnMainThread()
            .subscribe({
                // Only an active current payment supplies an expiration time; a missing payment or
                // one that is not active counts as having no time.
                val time = if (it.currentPayment?.isActive == true) {
                    it.currentPayment?.expirationTime
                } else null
                if (time == null){
                    callback(null)
                }else{
                    // Remaining whole days; an already expired subscription yields null
                    val remain = (time -  System.currentTimeMillis()) / 86400000
                    // The callback receives the expiration timestamp itself, not the day count.
                    // For example, an expiry 2.5 days ahead gives 216000000 / 86400000 = 2 with
                    // Long division, so the timestamp is passed through.
                    callback(if (remain.toInt() <0) null else time)
                }
            },{
                // Lookup errors are not shown to the view; the caller just receives null.
                callback(null)
            }).also { add(it) }
    }
}
