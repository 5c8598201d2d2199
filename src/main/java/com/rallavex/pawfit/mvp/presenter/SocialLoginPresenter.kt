/*
 * Handles third-party sign-in. A suspending login call is turned into an Observable, and the
 * SocialUser it returns is checked against the backend. That result, the user's email and the
 * provider name then decide whether the view shows an existing social user, a new social user or a
 * failure. Each private helper runs one repository call on the main thread and reports through a
 * callback, so the decisions chain through nested callbacks rather than Rx operators.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getThirdPartLogin
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.mvp.contract.SocialLoginContact
import com.rallavex.pawfit.mvp.holder.IThirdPartLoginContract
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ClientMissError
import com.rallavex.pawfit.mvp.model.jsonbean.MultiOpenCancelError
import com.rallavex.pawfit.mvp.model.jsonbean.SocialCancelError
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Presenter for third-party sign-in. Every subscription goes through add, so dispose cancels any
 * request still in flight.
 */
class SocialLoginPresenter(
        private val view: SocialLoginContact.IView,
        private val userDataRepository: UserDataRepository
) : SocialLoginContact.Presenter, IDisposables {

    private val disposables = IDisposablesImpl()

    /**
     * Passes the repository's boolean straight to the callback. On error the view shows a failure
     * and the callback never runs, so the caller's chain stops there.
     */
    private fun checkSnAccountNotRegister(user: SocialUser, callback: (Boolean) -> Unit) {
        userDataRepository.loginWithSocial(user)
            .observeOnMainThread()
            .subscribe({ notRegister ->
                callback(notRegister)
            }, {
                view.showFail("SocialLoginFail", it.getErrorMessage())
            })
            .let { add(it) }
    }

    private fun syncSocialUser(user: SocialUser, callback: (Throwable?) -> Unit) {
        // Registration subscribes only after bindAccount emits, so a bind failure skips it. A
        // failure in either call reaches the callback as a non-null Throwable, and success arrives
        // as null.
        userDataRepository.bindAccount(
            user.email,
            2,
            user.sid,
            getCurrentLanguage().languageTag
        ).flatMap {
            userDataRepository.register(user.toRequestMap())
        }.observeOnMainThread()
            .subscribe({
                callback(null)
            }, {
                callback(it)
            })
            .let { add(it) }
    }

    override fun loginWithSocial(
        name: String,
        contract: IThirdPartLoginContract,
        callback: (Boolean) -> Unit
    ) {
        // Wrapping the suspending login lets its HttpResponse be unpacked. Content continues with
        // its SocialUser, and Error becomes an Rx error handled by the failure branch below.
        suspendToObservable {
            getThirdPartLogin().login(name, contract)
        }.flatMap {
            when (it) {
                is HttpResponse.Content -> Observable.just(it.value)
                is HttpResponse.Error -> Observable.error(it.error)
            }
        }.observeOnMainThread()
            .doOnNext {
                // The success message and callback(true) fire as soon as the provider returns a
                // user, before any backend check. Failures in the later nested steps show a
                // failure but do not call the caller's callback again.
                view.showSuccess("SocialLoginSuccess")
            }
            .subscribe({ user ->
                callback(true)
                checkSnAccountNotRegister(user) { isExist ->
                    if (isExist) {
                        // With a blank email nothing is bound or registered; the user is shown as
                        // is.
                        if (user.email.isBlank()) {
                            view.showSocialUser(user)
                        } else {
                            // Wechat goes straight to bind and register. Any other provider checks
                            // the email first, and a true result there shows the user without
                            // syncing.
                            when (name) {
                                "Wechat" -> {
                                    syncSocialUser(user) {
                                        when (it) {
                                            null -> {
                                                view.showNewSocialUser(user)
                                            }
                                            else -> {
                                                view.showFail("SocialLoginFail", it.getErrorMessage())
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    checkEmailRegistered(user.email) { isEmailExist ->
                                        if (isEmailExist) {
                                            view.showSocialUser(user)
                                        } else {
                                            syncSocialUser(user) {
                                                when (it) {
                                                    null -> {
                                                        view.showNewSocialUser(user)
                                                    }
                                                    else -> {
                                                        when (it.errorCode) {
                                                            // Error code 101 from bind or register is not shown
                                                            // as a failure. The email is cleared on the user
                                                            // object itself, and the user is then shown as in
                                                            // the blank-email case.
                                                            101 -> {
                                                                user.email = ""
                                                                view.showSocialUser(user)
                                                            }
                                                            else -> {
                                                                view.showFail("SocialLoginFail", it.getErrorMessage())
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A false result from the account check skips all binding and goes
                        // straight to the new-user screen.
                        view.showNewSocialUser(user)
                    }
                }
            }, {
                callback(false)
                // callback(false) runs for every error. MultiOpenCancelError shows nothing, the
                // two other typed errors map to their own keys using their message, and only the
                // generic case uses getErrorMessage.
                when (it) {
                    is MultiOpenCancelError -> {
                        //do nothing
                    }
                    is ClientMissError -> {
                        view.showFail("SocialLoginMiss", it.message)
                    }
                    is SocialCancelError -> {
                        view.showFail("SocialLoginCancel", it.message)
                    }
                    else -> {
                        view.showFail("SocialLoginFail", it.getErrorMessage())
                    }
                }
            })
            .let { add(it) }
    }

    /**
     * The boolean from isEmailAvailable is forwarded unchanged. As in the account check, an error
     * ends the flow with a failure instead of calling back.
     */
    override fun checkEmailRegistered(email: String, callback: (Boolean) -> Unit) {
        userDataRepository.isEmailAvailable(email)
            .observeOnMainThread()
            .subscribe({ notExists ->
                callback(notExists)
            }, {
                view.showFail("SocialLoginFail", it.getErrorMessage())
            })
            .let { add(it) }
    }

    /**
     * Subscriptions from every method here collect in one holder, so a single dispose call covers
     * them all.
     */
    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun dispose() {
        disposables.dispose()
    }

    companion object {
        const val  TAG = "SocialLogin"
    }

}
