/*
 * Defines the password reset contract: the view combines status callbacks with a loading dialog,
 * and the presenter resets a password from an email, a code and the new password.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface ForgotPasswordContract {

    interface IView : ShowStatusView, ILoadingDialogView

    interface Presenter : BaseSimplePresenter {
        fun resetPassword(email: String, code: String, newPwd: String)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val resetPasswordSuccess = "ResetPasswordSuccess"
        const val resetPasswordFail = "ResetPasswordFail"
    }
}
