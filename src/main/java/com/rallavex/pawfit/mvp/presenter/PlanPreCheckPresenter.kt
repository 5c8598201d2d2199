/*
 * Checks whether a price plan can be paid before purchase. checkPlan chains three repository
 * calls. It first queries the pay-customer cache, whose result is discarded, so that step only has
 * to succeed. It then queries or creates the billing item for identity, and finally asks whether
 * plan.planId is payable for that billing item's id. The result arrives on the main thread and is
 * shown with the plan, while any failure in the chain skips the later calls and goes to showFail.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.contract.PlanPreCheckContract
import com.rallavex.pawfit.mvp.model.jsonbean.PlanPayable
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import io.reactivex.Observable

class PlanPreCheckPresenter(
    private val view: PlanPreCheckContract.IView,
    paymentDataRepository: PaymentDataRepository
) : PlanPreCheckContract.Presenter,
    IDisposables by IDisposablesImpl() {
    private val paymentDataRepository: PaymentDataRepository

    init {
        this.paymentDataRepository = paymentDataRepository
    }

    override fun checkPlan(identity: String, plan: PricePlanData) {
        // The user is read once up front and reused by the later steps of the chain.
        val user = getCurrentUserRecord()
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        val observable: Observable<PlanPayable> = paymentDataRepository.queryPayCustomerCache(getCurrentUserRecord())
            .flatMap {
                paymentDataRepository.queryOrCreateBillingItem(
                    user,
                    identity
                )
            }
            .flatMap {
                paymentDataRepository.queryPlanPayable(
                    user,
                    it.id,
                    plan.planId
                )
            }
            .observeOnMainThread()
        add(observable.subscribe({ planPayable: PlanPayable ->
            view.dismissLoadingDialog()
            view.showPreCheckResult(plan, planPayable)
        }) { e: Throwable ->
            e.printStackTrace()
            view.showFail("PreCheckFail", e.toErrorMessage())
        })
    }
}
