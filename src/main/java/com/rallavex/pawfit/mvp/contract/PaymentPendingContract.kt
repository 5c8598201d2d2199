/*
 * Declares watching a pending payment. startPolling begins repeated checks for a payment id, and
 * queryPendingPayment does a single lookup that returns a nullable Long. Its IView declares no
 * methods.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface PaymentPendingContract {
    interface Presenter : BaseSimplePresenter {
        /**
         * 开始轮询
         */
        fun startPolling(paymentId: Long)

        /**
         * 从服务器加载Pending, 如果有数据会发布事件
         */
        fun queryPendingPayment(paymentId: Long): Long?
    }

    interface IView

    interface View : BaseSimpleView<Presenter>, IView
}
