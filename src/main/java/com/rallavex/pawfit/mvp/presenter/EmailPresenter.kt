/*
 * Each step shows a loading state and calls the user repository once. On the main thread it then
 * hides the loading state and passes a contract code to the view through showSuccess or showFail.
 * Each subscription is added to the presenter's disposables. The presenter keeps no state between
 * steps, so it does not enforce their order.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.EmailContract
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository

/**
 * The email steps of registration: sendCode first asks whether the address is registered
 * (EmailExist / EmailNotExist), register sends the verification code to userRegister.email and
 * verifyCode checks the code the user typed.
 */
class EmailPresenter(
    private val view: EmailContract.IView,
    private val userDataRepository: UserDataRepository
) : EmailContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun sendCode(email: String) {
        view.showLoading(true)
        userDataRepository.isEmailAvailable(email)
            .observeOnMainThread()
            // The repository answers true when the address is still free (as SocialLoginPresenter
            // reads it).
            .subscribe({ notRegistered ->
                view.showLoading(false)
                view.showSuccess(if (notRegistered) EmailContract.emailNotExist else EmailContract.emailExist)
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                view.showLoading(false)
                // A failed lookup is reported as queryEmailFail, apart from the two answers about
                // the address, and it carries the error's message.
                view.showFail(EmailContract.queryEmailFail, it.getErrorMessage())
            })
            .also { add(it) }
    }

    override fun register(userRegister: UserRegister) {
        view.showLoading(true)
        // Only the email, the type, the first name and the current language tag are sent; no other
        // field of userRegister is used here.
        userDataRepository.bindAccount(
            userRegister.email,
            userRegister.type,
            userRegister.firstName,
            getCurrentLanguage().languageTag
        )
            .observeOnMainThread()
            .subscribe({ sent ->
                view.showLoading(false)
                // A false answer without an error gets sendCodeFail with no message, while a
                // thrown error also passes its own message.
                if (sent) {
                    view.showSuccess(EmailContract.sendCodeSuccess)
                } else {
                    view.showFail(EmailContract.sendCodeFail)
                }
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                view.showLoading(false)
                view.showFail(EmailContract.sendCodeFail, it.getErrorMessage())
            })
            .also { add(it) }
    }

    override fun verifyCode(email: String, code: String) {
        view.showLoading(true)
        userDataRepository.verifyAccountCode(email, code)
            .observeOnMainThread()
            .subscribe({ equals ->
                view.showLoading(false)
                if (equals) {
                    view.showSuccess(EmailContract.codeEquals)
                } else {
                    // A wrong code is reported under the same codeDifferent code as a failed
                    // request, but with the localized invalid-code text instead of the error's
                    // message.
                    view.showFail(EmailContract.codeDifferent, R.string.error_invalid_verification_code.getString2())
                }
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                view.showLoading(false)
                view.showFail(EmailContract.codeDifferent, it.getErrorMessage())
            })
            .also { add(it) }
    }

    companion object {
        private const val TAG = "EmailPresenter"
    }
}
