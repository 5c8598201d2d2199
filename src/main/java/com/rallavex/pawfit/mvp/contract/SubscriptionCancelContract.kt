/*
 * Declares one presenter call that cancels the subscription described by a PaymentStatusRecord;
 * the view adds nothing to ShowStatusView.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord

interface SubscriptionCancelContract {

    interface Presenter : BaseSimplePresenter {
        fun cancelSubscription(payment: PaymentStatusRecord)
    }

    interface IView : ShowStatusView

    interface View : BaseSimpleView<Presenter>, IView

    /**
     * The two distinct string constants are named for cancel success and cancel failure.
     */
    companion object {
        const val cancelSubscriptionSuccess = "CancelSubscriptionSuccess"
        const val cancelSubscriptionFail = "CancelSubscriptionFail"
    }
}
