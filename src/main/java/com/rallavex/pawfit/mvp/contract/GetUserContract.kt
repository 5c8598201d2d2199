/*
 * Defines the current-user query contract, with a retry count, a timeout, and four outcome strings
 * that separate success, failure, no user and out of session.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.HttpTimeOut

interface GetUserContract {

    interface IView : ShowStatusView

    interface Presenter : BaseSimplePresenter {
        /**
         * Kotlin evaluates HttpTimeOut() anew on each call that omits timeOut.
         */
        fun queryCurrentUser(retryCount: Int, timeOut: HttpTimeOut = HttpTimeOut())
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val queryUserSuccess = "QueryUserSuccess"
        const val queryUserFail = "QueryUserFail"
        const val queryUserNone = "QueryUserNone"
        const val queryUserOutSession = "QueryUserOutSession"
    }
}
