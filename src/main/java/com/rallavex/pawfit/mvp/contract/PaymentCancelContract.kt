/*
 * Declares cancelling a subscription payment: the presenter takes the PaymentStatusRecord to
 * cancel, and the view only inherits status display. The two constants name cancel success and
 * failure.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord

interface PaymentCancelContract {
    interface Presenter :BaseSimplePresenter{
        /**
         * 称除订阅
         */
        fun cancelPayment(payment: PaymentStatusRecord)
    }

    interface IView : ShowStatusView{
    }

    interface View: BaseSimpleView<Presenter>,IView
    companion object {
        const val paymentCancelSuccess = "PaymentCancelSuccess"

        const val paymentCancelFail = "PaymentCancelFail"
    }
}
