/*
 * Loads the user's payment methods and sets the default one, both through PaymentApi and both
 * behind a loading dialog supplied by the caller. A load converts the server list with
 * PaymentMethodToRecordConverter, keeps it in paymentMethods and tells the view whether the list
 * is empty. Only loads are tracked in requestDisposable, so a new load cancels the previous one.
 * setDefaultMethod requests are never cancelled by each other. All subscriptions are also
 * registered with add.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.mapToSuccess
import com.rallavex.pawfit.mvp.contract.PaymentMethodListContract
import com.rallavex.pawfit.mvp.model.convert.PaymentMethodToRecordConverter
import com.rallavex.pawfit.mvp.model.protocol.api.PaymentApi
import com.rallavex.pawfit.mvp.model.room.record.PaymentMethodRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import io.reactivex.disposables.Disposable

class PaymentMethodListPresenter(
    private val view: PaymentMethodListContract.IView,
    private val paymentApi: PaymentApi
) : PaymentMethodListContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Holds the subscription of the newest load. It stays set after that load finishes and is null
     * only before the first load.
     */
    private var requestDisposable: Disposable? = null

    /**
     * The methods of the last successful load, in the order the server sent them.
     */
    var paymentMethods: List<PaymentMethodRecord> = emptyList()
        private set

    /**
     * Lets the caller see or dispose the running load.
     */
    override fun getRequestDisposable(): Disposable? = requestDisposable

    override fun loadPaymentMethods(loadingDialogView: ILoadingDialogView) {
        val user = getCurrentUserRecord()
        loadingDialogView.showLoadingDialog(getString2(R.string.msg_requesting))
        // Disposing the older load first keeps a slow earlier response from overwriting
        // paymentMethods after a newer one. Its handlers, including the dialog dismissal, no
        // longer run, and the new request's handlers close the dialog instead.
        requestDisposable?.dispose()
        requestDisposable = paymentApi.listPaymentMethods("1", "1", user.uid, user.sid)
            .subscribeOnIo()
            .convertResponses()
            .mapToData()
            .map { PaymentMethodToRecordConverter().convertAll(it) }
            .observeOnMainThread()
            .subscribe({ methods ->
                loadingDialogView.dismissLoadingDialog()
                // The list is replaced only on success, so a failed load leaves the previous list
                // in place. An empty list is stored too, before paymentMethodListEmpty is shown.
                paymentMethods = methods
                if (methods.isEmpty()) {
                    view.showSuccess(PaymentMethodListContract.paymentMethodListEmpty)
                } else {
                    view.showSuccess(PaymentMethodListContract.paymentMethodListSuccess)
                }
            }, {
                loadingDialogView.dismissLoadingDialog()
                view.showFail(PaymentMethodListContract.paymentMethodListFail, it.getErrorMessage())
            })
            .also { add(it) }
    }

    override fun setDefaultMethod(loadingDialogView: ILoadingDialogView, payId: Long) {
        val user = getCurrentUserRecord()
        loadingDialogView.showLoadingDialog(getString2(R.string.msg_requesting))
        paymentApi.setDefaultPaymentMethod("1", "1", user.uid, user.sid, payId)
            .subscribeOnIo()
            .convertResponses()
            .mapToSuccess()
            .observeOnMainThread()
            .subscribe({ ok ->
                loadingDialogView.dismissLoadingDialog()
                if (ok) {
                    view.showSuccess(PaymentMethodListContract.setDefaultMethodSuccess)
                } else {
                    // Setting the default has no fail tag of its own: a false answer and an error
                    // both use paymentMethodListFail.
                    view.showFail(PaymentMethodListContract.paymentMethodListFail)
                }
            }, {
                loadingDialogView.dismissLoadingDialog()
                view.showFail(PaymentMethodListContract.paymentMethodListFail, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
