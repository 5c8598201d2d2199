/*
 * Declares deleting one stored payment method, taking a PaymentMethodRecord. Its view combines
 * ShowStatusView with ILoadingDialogView, so the same object offers both the loading-dialog calls
 * and status display. The two constants below name the delete success and failure outcomes.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PaymentMethodRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PaymentMethodDeleteContact {
    interface Presenter : BaseSimplePresenter {
        /**
         * 删除支付方式
         */
        fun deletePaymentMethod(paymentMethod: PaymentMethodRecord)
    }

    interface IView : ShowStatusView, ILoadingDialogView

    interface View : BaseSimpleView<Presenter>, IView


    companion object {
        const val deletePaymentMethodSuccess = "DeletePaymentMethodSuccess"

        const val deletePaymentMethodFail = "DeletePaymentMethodFail"
    }
}
