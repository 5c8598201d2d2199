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
        // The push token is cleared on the server first, so the account stops receiving pushes on
        // this device before local state is torn down.
        val observable = userDataRepository.updateUserSetting(
            getCurrentUserRecord(),
            hashMapOf("pushToken" to ""), true
        ).subscribeOnIo()
            .onErrorResumeNext(::resume)
        add(observable.observeOnMainThread()
            .subscribe({
                clearLocalSession()
            }, {
                // An error raised by resume itself lands here; local logout still proceeds either
                // way.
                AppLog.errorWithTag("LogoutPresenter", AppLog.getStackTraceString2(it))
                clearLocalSession()
            }))
    }

    private fun clearLocalSession(){
        // If one step throws, the steps after it are skipped, but the failure is only logged and
        // view.showLogoutSuccess() still runs.
        runCatching {
            App.instance.powerSaveNotificationManager.k()
            App.instance.powerSaveNotificationManager.f()
            App.instance.petAgreeNotificationManager.o()
            App.instance.petAgreeNotificationManager.e()
            App.instance.blueToothLocationHolder.t()
            App.instance.uploadMobileLocHolder.g()
            App.instance.companionUserHolder.d()
            App.instance.userOnlineStatusHolder.t()
            trackDataRepository.O(BindingData.empty)
            recordDataRepository.P(BlueToothOpen.NONE)
            recordDataRepository.a(BlueToothOpen.NONE)
            recordDataRepository.p(null)
            recordDataRepository.g(null)
            recordDataRepository.F(null)
            getThirdPartLogin().e("Facebook")
            getThirdPartLogin().e("Wechat")
            App.instance.shortcutsManager.a()
        }.onFailure {
            AppLog.errorWithTag("LogoutPresenter", AppLog.getStackTraceString2(it))
        }
        // Reached after both success and failure of the teardown above, so the view is always
        // notified.
        view.showLogoutSuccess()
    }

    private fun resume(e: Throwable): Observable<Boolean> {
        return Observable.fromCallable {
            ConstValue.onLaunch()
            true
        }
            .subscribeOnIo()
    }
}
