/*
 * Starts a watch session for the signed-in user with a key and reports the outcome to the view.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.WatchLoginContract
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository

class WatchLoginPresenter(private val view: WatchLoginContract.IView,
                          private val userDataRepository: UserDataRepository) : WatchLoginContract.Presenter, IDisposables by IDisposablesImpl() {


    /**
     * The user is read from AppUser on each call. Success reports WatchLoginSuccess, any error
     * reports WatchLoginFail with its message, and the subscription is kept with add.
     */
    override fun loginWithKey(key: String) {
        val user = AppUser.getUser()
        userDataRepository.setWatchSession(user, key)
            .observeOnMainThread()
            .subscribe({ view.showSuccess("WatchLoginSuccess") }) { e -> view.showFail("WatchLoginFail", e.getErrorMessage()) }.let { add(it) }
    }
}
