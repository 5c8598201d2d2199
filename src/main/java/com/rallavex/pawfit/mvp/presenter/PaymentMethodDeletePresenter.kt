/*
 * Deletes one saved payment method by calling PaymentApi directly, behind a loading dialog. The
 * responses pass through convertResponses and mapToSuccess, which leave a Boolean. True shows
 * deletePaymentMethodSuccess, while false and errors show deletePaymentMethodFail. Both the
 * success and the error handler dismiss the dialog first, so it is closed whichever way the
 * request ends.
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
import com.rallavex.pawfit.ext.mapToSuccess
import com.rallavex.pawfit.mvp.contract.PaymentMethodDeleteContact
import com.rallavex.pawfit.mvp.model.protocol.api.PaymentApi
import com.rallavex.pawfit.mvp.model.room.record.PaymentMethodRecord

class PaymentMethodDeletePresenter(
    private val view: PaymentMethodDeleteContact.IView,
    private val paymentApi: PaymentApi
) : PaymentMethodDeleteContact.Presenter, IDisposables by IDisposablesImpl() {

    override fun deletePaymentMethod(paymentMethod: PaymentMethodRecord) {
        val user = getCurrentUserRecord()
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        // The user's uid and sid go with paymentMethod.id. The two "1" arguments are passed as
        // they stand.
        paymentApi.deletePaymentMethod("1", "1", user.uid, user.sid, paymentMethod.id)
            .subscribeOnIo()
            .convertResponses()
            .mapToSuccess()
            .observeOnMainThread()
            .subscribe({ ok ->
                view.dismissLoadingDialog()
                // A false flag, unlike an error, shows the fail tag without a message.
                if (ok) {
                    view.showSuccess(PaymentMethodDeleteContact.deletePaymentMethodSuccess)
                } else {
                    view.showFail(PaymentMethodDeleteContact.deletePaymentMethodFail)
                }
            }, {
                view.dismissLoadingDialog()
                view.showFail(PaymentMethodDeleteContact.deletePaymentMethodFail, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
