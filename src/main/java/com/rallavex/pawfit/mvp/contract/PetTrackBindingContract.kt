/*
 * Declares binding and unbinding a tracker by its identity string, checking whether the tracker is
 * online, and checking the current bind state. retryBind is declared for use after a bind error.
 * The constants cover bind success, failure and timeout, unbind results, and online-check
 * outcomes, including an offline state during binding.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PetTrackBindingContract {
    interface Presenter : BaseSimplePresenter {
        /**
         * 检查追踪器是否在线
         */
        fun checkTrackerOnline()

        /**
         * 绑定追踪器
         */
        fun bindTracker(identity: String)

        /**
         * 解绑追踪器
         */
        fun unbindTracker()

        /**
         * 检查当前是否是绑定状态
         */
        fun checkBindState()

        /**
         * 绑定追踪器中出错后可以重新调用该函数
         */
        fun retryBind()
    }

    /**
     * Unlike the sibling contracts, there is no IView here. View directly combines BaseSimpleView,
     * ShowStatusView, ILoadingDialogView and two tracker callbacks.
     */
    interface View : BaseSimpleView<Presenter>, ShowStatusView, ILoadingDialogView {
        fun showTrackerOnline()

        /**
         * The identity is nullable, so implementations must handle the case where no identity is
         * shown.
         */
        fun showTrackerIdentity(identity: String?)
    }

    companion object {
        const val bindSuccess = "BindSuccess"

        const val bindFail = "BindFail"

        const val bindTimeout = "BindTimeout"

        const val unbindSuccess = "UnbindSuccess"

        const val unbindFail = "UnbindFail"

        const val trackIsOnline = "TrackIsOnline"

        const val trackIsOffline = "TrackIsOffline"

        const val bindTrackIsOffline = "BindTrackIsOffline"

        const val trackOnlineError = "TrackOnlineError"
    }
}
