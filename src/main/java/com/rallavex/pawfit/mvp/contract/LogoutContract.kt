package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface LogoutContract {

    interface Presenter : BaseSimplePresenter {

        fun logout()
    }

    interface IView {

        /**
         * Called once the local session is cleared, whether the server call succeeded or not.
         */
        fun showLogoutSuccess()
    }

    interface View : BaseSimpleView<Presenter>, IView
}
