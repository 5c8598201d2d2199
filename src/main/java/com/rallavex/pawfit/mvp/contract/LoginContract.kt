/*
 * Defines the login contract: the presenter logs in by account and password, or socially with an
 * optional unionId. The view adds a loading dialog to its status callbacks.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface LoginContract {

    interface IView : ShowStatusView, ILoadingDialogView

    interface Presenter : BaseSimplePresenter {
        fun login(account: String, password: String)
        fun socialLogin(account: String, password: String, unionId: String? = null)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        /**
         * These are plain vals, not const, so they cannot serve as annotation arguments.
         */
        val loginSuccess: String = "Login Success"
        val loginFail: String = "Login Fail"
    }
}
