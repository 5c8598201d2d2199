/*
 * Declares a presenter with one argumentless session check and a view that can report an expired
 * session or navigate to either the login or the main screen.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView

interface SplashContract {
    interface Presenter : BaseSimplePresenter {
        fun checkSession()
    }

    interface IView : ShowStatusView {
        fun showSessionExpired(outSession: Boolean)

        fun navigateToLogin()

        fun navigateToMain()
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val splashLoginFail = "SplashLoginFail"
    }
}
