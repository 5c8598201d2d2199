/*
 * Declares refunding a PaymentStatusRecord. The view's data type is also PaymentStatusRecord, so a
 * record of the same type can be handed to it through ShowDataView, alongside status updates.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowDataView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord

interface RefundContract {

    interface IView : ShowStatusView, ShowDataView<PaymentStatusRecord>

    interface Presenter : BaseSimplePresenter {

        fun refundPayment(payment: PaymentStatusRecord)

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val refundSuccessTag = "RefundSuccess"
        const val refundFailTag = "RefundFail"

    }

}
