/*
 * Sends a password reset request for an email, code and new password, and shows a loading dialog
 * while it runs. A true result updates the stored password of the signed-in user whose account
 * matches the email, posts a ResetPwdMsg on the EventBus and shows success. A false result or an
 * error shows failure. The dialog is dismissed on every path, and the subscription is kept through
 * add.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.ForgotPasswordContract
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.ui.messenger.message.ResetPwdMsg
import org.greenrobot.eventbus.EventBus

class ForgotPasswordPresenter(
    private val view: ForgotPasswordContract.IView, private val userDataRepository: UserDataRepository
) : ForgotPasswordContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun resetPassword(email: String, code: String, newPwd: String) {
        view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        val subscribe = userDataRepository.resetPassword(email, code, newPwd)
            .observeOnMainThread()
            .subscribe({ isSucScs: Boolean ->
                if (isSucScs) {
                    val user = AppUser.getUser()
                    // Only a signed-in user whose account equals the email gets the new password,
                    // so another signed-in account keeps its own.
                    if (user?.account == email && user != null) {
                        user.password = (newPwd)
                    }
                    EventBus.getDefault().post(ResetPwdMsg(email))
                }
                // showSuccess runs only for a true result and showFail for a false one; only true
                // updates the user and posts the message.
                view.dismissLoadingDialog()
                if (isSucScs) view.showSuccess("ResetPasswordSuccess") else view.showFail("ResetPasswordFail", "")
            }, {
                view.dismissLoadingDialog()
                // Unlike a false result, which passes an empty message, an error passes its own
                // message to the view.
                view.showFail("ResetPasswordFail", it.getErrorMessage())
            })
        add(subscribe)
    }

}
