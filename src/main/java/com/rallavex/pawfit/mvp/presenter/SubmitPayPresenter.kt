/*
 * Runs the two payment flows behind the pay screen, with each result delivered on the main thread.
 * submitPay charges a price plan for the current user and reports the outcome to the view under
 * the "PaySuccess" or "PayFail" tags. payWithIdentity first reads the payment customer cache and
 * then finds or creates a billing item for an identity, handing the result to the caller's
 * callbacks instead of the view. Every subscription is passed to add from the delegated
 * IDisposables.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.contract.SubmitPayContract
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class SubmitPayPresenter(private val view: SubmitPayContract.IView,private val paymentDataRepository: PaymentDataRepository) : SubmitPayContract.Presenter, IDisposables by IDisposablesImpl(){
    override fun submitPay(
        plan: PricePlanData,
        item: Long,
        recurring: Boolean,
        paymentMethod: String
    ) {
        // paymentMethod is passed by name, while the first four arguments are matched by position.
        paymentDataRepository.payPlan(
            AppUser.currentUser(),
            plan,
            item,
            recurring,
            paymentMethod = paymentMethod
        ).observeOnMainThread().subscribe({
            // On success the view first gets the payment result, then a success notice with the
            // same tag.
            view.showData(it, "PaySuccess")
            view.showSuccess("PaySuccess")
        }, {
            // On failure the stack trace is printed before the view gets the message from
            // toErrorMessage.
            it.printStackTrace()
            view.showFail(
                "PayFail",
                it.toErrorMessage()
            )

        }).also { add(it) }
    }

    override fun payWithIdentity(
        identity: String,
        onSuccess: (BillingItemRecord)->Unit,
        onFail: (Throwable)->Unit
    ) {
        // The cache result is thrown away, so flatMap only orders the steps: the billing item
        // lookup starts after the cache query succeeds. If the cache query fails, the lookup never
        // runs and onFail receives that error.
        paymentDataRepository.queryPayCustomerCache(getCurrentUserRecord())
            .flatMap { paymentDataRepository.queryOrCreateBillingItem(getCurrentUserRecord(),identity) }
            .observeOnMainThread()
            .subscribe({
                onSuccess(it)
            },{
                onFail(it)
            }).also { add(it) }
    }

}
