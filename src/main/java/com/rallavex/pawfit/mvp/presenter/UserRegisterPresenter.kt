/*
 * Registers a user from a UserRegister form and reports the result to the view. registerUser shows
 * a loading dialog, binds the account first when type is 2, sends the register request, saves the
 * returned user and makes it the current AppUser and login id. handleRegister then subscribes,
 * dismisses the dialog on either outcome and shows success or failure.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.UserRegisterContract
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import io.reactivex.Observable

class UserRegisterPresenter(private val view: UserRegisterContract.IView,
                            private val userDataRepository: UserDataRepository,
                            private val recordDataRepository: RecordDataRepository) : UserRegisterContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Subscribing here is what starts the chain. Any error from binding, registering or saving
     * lands in the error lambda, which logs it and reports UserRegisterFail, and the subscription
     * is kept with add.
     */
    private fun Observable<*>.handleRegister() {
        observeOnMainThread()
            .subscribe(this@UserRegisterPresenter::onRegisterSuccess,
                { e ->
                    AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
                    view.dismissLoadingDialog()
                    view.showFail("UserRegisterFail", e.getErrorMessage())
                })
            .let { add(it) }
    }

    private fun onRegisterSuccess(o: Any) {
        view.dismissLoadingDialog()
        view.showSuccess("UserRegisterSuccess")
    }

    override fun registerUser(userRegister: UserRegister) {
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        // Type 2 accounts are bound before the registration request is sent
        val b = if (userRegister.type == 2) {
            userDataRepository.bindAccount(userRegister.email, 2, userRegister.code, getCurrentLanguage().languageTag)
        } else {
            // Emits a single placeholder so the flatMap below runs once for accounts that skip
            // binding.
            Observable.just(0)
        }.flatMap {
            recordDataRepository.firstOpen = false
            val map = userRegister.toRequestMap()
            // The same request map goes to saveRegisteredUser along with the server response. The
            // last argument is 1 for type 2 and 0 otherwise, so a type 1 form saves with 0.
            userDataRepository.register(map)
                .observeOnIo()
                .flatMap { res -> userDataRepository.saveRegisteredUser(map, res, if (userRegister.type == 2) 1 else 0) }
                .observeOnMainThread()
                .doOnNext { record ->
                    AppUser.setUser(record)
                    // The id of the record just saved is stored as the logged-in user, so it runs
                    // after the user is set.
                    recordDataRepository.loginUserId = record!!.id
                    recordDataRepository.firstOpen = false
                }
        }
        b.handleRegister()
    }

    companion object {
        private const val TAG = "UserRegisterPresenter"
    }
}
