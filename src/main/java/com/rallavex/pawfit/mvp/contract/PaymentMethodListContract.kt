/*
 * Declares listing payment methods and choosing a default card by payId. Both presenter calls take
 * an ILoadingDialogView argument rather than relying on the View, so the caller chooses which
 * object shows progress. The constants cover list success, empty and failure, but only success for
 * setting the default.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import io.reactivex.disposables.Disposable

interface PaymentMethodListContract {
    interface Presenter : BaseSimplePresenter {
        /**
         * 设置默认卡
         */
        fun setDefaultMethod(loadingDialogView: ILoadingDialogView, payId: Long)

        /**
         * 加载支付方式列表
         */
        fun loadPaymentMethods(loadingDialogView: ILoadingDialogView)

        /**
         * Exposes the presenter's request as an RxJava Disposable so a caller can dispose it. The
         * return type is nullable, so callers must handle null.
         */
        fun getRequestDisposable(): Disposable?
    }

    interface IView : ShowStatusView

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val paymentMethodListSuccess = "PaymentMethodListSuccess"

        const val paymentMethodListEmpty = "PaymentMethodListEmpty"

        const val paymentMethodListFail = "PaymentMethodListFail"

        const val setDefaultMethodSuccess = "SetDefaultMethodSuccess"
    }
}
