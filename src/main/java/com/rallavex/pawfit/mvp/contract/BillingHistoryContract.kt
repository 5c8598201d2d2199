/*
 * Declares the billing history contract: the presenter queries the payments for one billing item,
 * and the view shows them as a list of payment records alongside ShowStatusView status.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentRecord

interface BillingHistoryContract {

    companion object{
        const val QUERY_SUCCESS="QueryBillingHistorySuccess"

        /**
         * This is a separate key from QUERY_SUCCESS, and the two hold different string values.
         */
        const val QUERY_HISTORY_KEY="QueryBillingHistoryHistory"
    }

    interface Presenter:BaseSimplePresenter{
        fun queryBillingHistory(billingItem:BillingItemRecord)
    }

    interface IView:ShowStatusView{
        fun showPayments(items:List<PaymentRecord>)
    }

    interface View:BaseSimpleView<Presenter>,IView
}
