/*
 * Declares the contract for signing in with a social account. The presenter logs in with a social
 * name and an IThirdPartLoginContract, or checks whether an email is registered, and reports each
 * outcome as a Boolean through its callback. The view is then shown either an existing or a new
 * SocialUser.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.holder.IThirdPartLoginContract
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser

interface SocialLoginContact {
    interface Presenter : BaseSimplePresenter {
        fun loginWithSocial(socialName: String, contract: IThirdPartLoginContract, callback: (Boolean) -> Unit)

        fun checkEmailRegistered(email: String, callback: (Boolean) -> Unit)
    }

    interface IView : ShowStatusView {
        fun showSocialUser(user: SocialUser)
        fun showNewSocialUser(user: SocialUser)
    }

    interface View : BaseSimpleView<Presenter>, IView

    /**
     * The four string constants are named for login success, failure, cancel and miss; each value
     * is distinct.
     */
    companion object {
        const val socialLoginSuccess = "SocialLoginSuccess"
        const val socialLoginFail = "SocialLoginFail"
        const val socialLoginCancel = "SocialLoginCancel"
        const val socialLoginMiss = "SocialLoginMiss"
    }
}
