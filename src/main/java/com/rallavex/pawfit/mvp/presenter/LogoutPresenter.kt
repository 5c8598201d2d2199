/*
 * Logs the current user out by sending a settings update that sets pushToken to an empty string,
 * then clearing local session state and telling the view the logout succeeded. If the update
 * fails, resume swaps the error for a stream that runs ConstValue.onLaunch() and emits true, so
 * the success branch runs. Any error that still reaches the subscriber also ends in
 * clearLocalSession, so local cleanup happens however the request ends.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getThirdPartLogin
import com.rallavex.pawfit.mvp.contract.LogoutContract
import com.rallavex.pawfit.mvp.model.jsonbean.BindingData
import com.rallavex.pawfit.mvp.model.jsonbean.BlueToothOpen
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.value.ConstValue
import io.reactivex.Observable

class LogoutPresenter(
    private val view: LogoutContract.IView,
    private val userDataRepository: UserDataRepository,
    private val recordDataRepository: RecordDataRepository,
    private val trackDataRepository: TrackDataRepository
) : LogoutContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun logout() {
        // Only the pushToken key is sent, with an empty string as its value, for the record from
        // getCurrentUserRecord().
        val observable = userDataRepository.updateUserSetting(
            getCurrentUserRecord(),
            hashMapOf("pushToken" to ""), true
        ).subscribeOnIo()
            .onErrorResumeNext(::resume)
        // The subscription is held by the delegated IDisposablesImpl through add.
        add(observable.observeOnMainThread()
            .subscribe({
                // Both the success and the error callbacks end in clearLocalSession, so the user
                // is logged out locally even when the server call fails.
                clearLocalSession()
            }, {
                AppLog.errorWithTag("LogoutPresenter", AppLog.getStackTraceString2(it))
                clearLocalSession()
            }))
    }

    private fun clearLocalSession(){
        // If one step throws, the steps after it are skipped, but the failure is only logged and
        // view.showLogoutSuccess() still runs.
        runCatching {
            App.instance.p3PowerSaveModeNotificationManager.stop()
            App.instance.p3PowerSaveModeNotificationManager.clear()
            App.instance.petAgreeNotificationManager.clearNotifications()
            App.instance.petInviteeNotificationManager.cancelAll()
            App.instance.blueToothLocationHolder.stop()
            App.instance.uploadMobileLocHolder.stop()
            App.instance.companionUserHolder.stop()
            App.instance.userOnlineStatusHolder.stop()
            // Repository fields are reset to BindingData.empty, BlueToothOpen.NONE or null instead
            // of keeping the previous user's values.
            trackDataRepository.bindingData = BindingData.empty
            recordDataRepository.bluetoothOpen = BlueToothOpen.NONE
            recordDataRepository.defaultBluetoothOpen = BlueToothOpen.NONE
            recordDataRepository.bindRecordStore = null
            recordDataRepository.petProfileBind = null
            recordDataRepository.petRegister = null
            // Both third-party providers are logged out every time, whichever one was used to sign
            // in.
            getThirdPartLogin().logout("Facebook")
            getThirdPartLogin().logout("Wechat")
            App.instance.shortcutsManager.clearShortcut()
        }.onFailure {
            AppLog.errorWithTag("LogoutPresenter", AppLog.getStackTraceString2(it))
        }
        view.showLogoutSuccess()
    }

    /**
     * The throwable is not inspected: any error from the settings update becomes one true emission
     * after ConstValue.onLaunch() runs.
     */
    private fun resume(e: Throwable): Observable<Boolean> {
        return Observable.fromCallable {
            ConstValue.onLaunch()
            true
        }
            .subscribeOnIo()
    }
}
