/*
 * Declares the payment contract. submitPay takes a price plan, an item number, a recurring flag
 * and a payment method, and returns nothing and takes no callback. Its result can only reach the
 * view through the ShowDataView<PayResult> and ShowStatusView methods that IView inherits.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowDataView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.PayResult
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord

interface SubmitPayContract {
    interface Presenter : BaseSimplePresenter {
        fun submitPay(
            plan: PricePlanData,
            item: Long,
            recurring: Boolean,
            paymentMethod: String
        )

        /**
         * Unlike submitPay, this reports back through its own lambdas: onSuccess with a
         * BillingItemRecord, or onFail with the Throwable.
         */
        fun payWithIdentity(
            identity: String,
            onSuccess: (data: BillingItemRecord) -> Unit,
            onFail: (Throwable) -> Unit
        )
    }

    interface IView : ShowStatusView, ShowDataView<PayResult>

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val paySuccess = "PaySuccess"
        const val payFail = "PayFail"
    }
}
