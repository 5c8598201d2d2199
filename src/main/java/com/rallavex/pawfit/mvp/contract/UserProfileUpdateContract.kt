package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import java.util.HashMap

/**
 * MVP 的基础 interface 约束接口
 */
interface UserProfileUpdateContract {

    companion object{
        /**
         * Action strings are unique across these contracts, so outcomes from different flows
         * cannot be confused.
         */
        const val updateSuccessAction = "updateSuccess";
        const val updateFailAction = "updateFail";
    }

    /**
     * View 的 提供给presenter调用的 interface 接口
     */
    interface IView:ShowStatusView, ILoadingDialogView {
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
        /**
         * Value entries may be null. toRemote defaults to true, so omitting it requests the remote
         * update too.
         */
        fun updateUserProfile(values: HashMap<String, Any>, toRemote: Boolean = true)
    }
}
