/*
 * Loads the price plans for the current user behind a loading dialog and shows them as
 * PricePlanDataPair values. The converter is built once from the user read at the start and reused
 * for every plan in the list. On error the dialog is closed and queryPlanFailTag is shown with the
 * message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.PricePlanContract
import com.rallavex.pawfit.mvp.model.convert.PayCustomerRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanDataPair
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

class PricePlanPresenter(
    private val view: PricePlanContract.IView,
    private val paymentDataRepository: PaymentDataRepository
) : PricePlanContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Each plan from the server is paired with its subscription record before it is shown.
     */
    override fun loadPlans() {
        val user = getCurrentUserRecord()
        val converter = PayCustomerRecordConverter(user)
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        paymentDataRepository.queryPriceplan(user)
            .map { plans -> plans.map { PricePlanDataPair(it, converter.convertPricePlan(it)) } }
            .observeOnMainThread()
            .subscribe({ pairs ->
                view.dismissLoadingDialog()
                // showData comes before showSuccess, and both use queryPlanSuccessTag, so the
                // pairs are in place when the success tag arrives.
                view.showData(pairs, PricePlanContract.queryPlanSuccessTag)
                view.showSuccess(PricePlanContract.queryPlanSuccessTag)
            }, {
                view.dismissLoadingDialog()
                view.showFail(PricePlanContract.queryPlanFailTag, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
