/*
 * Declares a single request keyed by a token string. The view is limited to the loading dialog and
 * status display, so it has no result callback of its own.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface RequestSharingContract {

    interface IView : ILoadingDialogView, ShowStatusView

    interface Presenter : BaseSimplePresenter {

        fun requestSharing(token: String)

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val requestSharingSuccessTag = "RequestSharingSuccess"
        const val requestSharingFailTag = "RequestSharingFail"

    }

}
