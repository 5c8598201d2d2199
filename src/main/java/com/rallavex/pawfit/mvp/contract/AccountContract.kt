/*
 * Declares a presenter that returns the current login account or null, paired with a view
 * interface that adds no methods of its own.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.jsonbean.LoginAccount

/**
 * 账户模块，用于获取当前账户
 */
interface AccountContract {

    interface Presenter : BaseSimplePresenter {

        fun currentAccount(): LoginAccount?

    }

    interface IView

    interface View : BaseSimpleView<Presenter>, IView
}
