/*
 * Redeems a gift code in one Rx chain. It first finds a billing item id, then pays with the code
 * against it, then queries the resulting payment status and shows it on the main thread. The id
 * comes from billingItemId if it is set. Otherwise it comes from the pay-customer cache lookup
 * followed by queryOrCreateBillingItem. The enter flag records that payment went through, so that
 * a failed status query still counts as success. Errors raised before that point are mapped from
 * their error code to a contract status key.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import io.reactivex.Observable

class GiftCodePresenter(
    private val view: GiftCodeContract.IView,
    private val paymentDataRepository: PaymentDataRepository
) : GiftCodeContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Set inside the chain before payByCode runs, so later submissions skip the customer and
     * billing-item lookups even when the payment itself failed.
     */
    var billingItemId: Long? = null

    override fun submitCode(identity: String, code: String) {
        val user = getCurrentUserRecord()
        // Written inside the chain and read in the error callback; it tells a failed payment apart
        // from a failed status query after payment.
        var enter = false
        (billingItemId?.run {
            Observable.just(this)
        } ?: paymentDataRepository.queryPayCustomerCache(user)
            .flatMap {
                paymentDataRepository.queryOrCreateBillingItem(user, identity)
            }
            .map {
                it.id
            })
            .flatMap {billingItemId->
                this@GiftCodePresenter.billingItemId = billingItemId
                paymentDataRepository.payByCode(user, code, billingItemId)
            }
            .flatMap {
                // Reached only after payByCode has emitted a result, so from here any error means
                // the code was already redeemed.
                enter = true
                paymentDataRepository
                    .queryPaymentStatus(user, identity, it.id)
            }
            .observeOnMainThread()
            .subscribe({
                view.showSuccess(GiftCodeContract.success)
                view.showData(it, GiftCodeContract.success)
            }, {
                if (enter) {
                    //充值已经完成, 只是获取数据的时候失败了
                    view.showSuccess(GiftCodeContract.success)
                    view.showData(null, GiftCodeContract.success)
                } else {
                    when {
                        // For example, error code 328 shows once and 327 shows expire; every other
                        // failure, including lookup errors, shows error.
                        it.errorCode == 328 -> {
                            view.showFail(GiftCodeContract.once, it.getErrorMessage())
                        }
                        it.errorCode == 327 -> {
                            view.showFail(GiftCodeContract.expire, it.getErrorMessage())
                        }
                        else -> {
                            view.showFail(GiftCodeContract.error, it.getErrorMessage())
                        }
                    }
                }
            }).also { add(it) }
    }
}
