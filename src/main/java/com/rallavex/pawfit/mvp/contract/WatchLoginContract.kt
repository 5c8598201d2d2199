/*
 * Defines the MVP contract for logging in with a key: the presenter takes the key through
 * loginWithKey, and the view only shows status.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView

interface WatchLoginContract {
    /**
     * Action names, one each for the login's success and failure.
     */
    companion object{
        const val loginSuccessAction = "WatchLoginSuccess"
        const val loginFailAction = "WatchLoginFail"
    }

    /**
     * View 的 提供给presenter调用的 interface 接口
     */
    interface IView: ShowStatusView {
    }

    /**
     * View 的 interface 接口
     */
    interface View : BaseSimpleView<Presenter>, IView {

    }

    /**
     * Presenter 的 interface 接口
     */
    interface Presenter : BaseSimplePresenter {
        fun loginWithKey(key: String)
    }
}
