/*
 * Defines the MVP contract for registering a user: the view shows status and a loading dialog, and
 * the presenter's registerUser takes a UserRegister object, while the view interface adds no
 * callback of its own.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

/**
 * 将操作用户的注册相关放到此处
 */
interface UserRegisterContract {
    /**
     * Fixed action names, one for a successful and one for a failed registration.
     */
    companion object{
        const val registerSuccessAction = "UserRegisterSuccess";
        const val registerFailAction = "UserRegisterFail";
    }

    /**
     * View 的 提供给presenter调用的 interface 接口
     */
    interface IView : ShowStatusView, ILoadingDialogView {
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
        fun registerUser(userRegister: UserRegister)
    }
}
