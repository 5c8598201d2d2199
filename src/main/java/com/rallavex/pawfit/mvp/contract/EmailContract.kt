/*
 * Declares the contract for email verification and registration. The view adds a loading toggle to
 * status callbacks, and the presenter sends codes, verifies them and registers a UserRegister.
 * View joins the two through BaseSimpleView<Presenter>.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister

interface EmailContract {

    interface IView : ShowStatusView {
        fun showLoading(loading: Boolean)
    }

    interface Presenter : BaseSimplePresenter {
        fun verifyCode(email: String, code: String)
        fun sendCode(email: String)
        fun register(userRegister: UserRegister)
    }

    interface View : BaseSimpleView<Presenter>, IView

    /**
     * Seven outcome strings for the email flow, each distinct from the others.
     */
    companion object {
        const val sendCodeSuccess = "SendCodeSuccess"
        const val sendCodeFail = "SendCodeFail"
        const val emailNotExist = "EmailNotExist"
        const val emailExist = "EmailExist"
        const val codeEquals = "CodeEquals"
        const val codeDifferent = "CodeDifferent"
        const val queryEmailFail = "QueryEmailFail"
    }
}
