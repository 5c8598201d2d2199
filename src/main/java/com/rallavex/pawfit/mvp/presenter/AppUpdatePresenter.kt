/*
 * Fetches the latest app version and, when it is newer than the build's fixed version code, saves
 * the check time and that version code and asks the view to show the update. The subscription
 * joins the presenter's disposable set, so dispose() cancels a check still in flight.
 */
package com.rallavex.pawfit.mvp.presenter

import android.util.Log
import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.mvp.contract.AppUpdateContract
import com.rallavex.pawfit.mvp.model.source.app.AppDataRepository
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import io.reactivex.disposables.Disposable

class AppUpdatePresenter(
    private val view: AppUpdateContract.IView,
    private val recordRepository: RecordDataRepository,
    private val appRepository: AppDataRepository
) : AppUpdateContract.Presenter, IDisposables {

    private val disposables = IDisposablesImpl()

    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun checkUpdate() {

        val disposable = appRepository.getLatestVersion().applySchedulers()
            .subscribe({
                // the result of this check is not used
                recordRepository.getLastCheckTime().isToday
                // 10805 is the version code of this build
                if (10805 < it.versionCode) {
                    recordRepository.saveLastCheckTime(now().timeInMillis)
                    recordRepository.saveLatestVersionCode(it.versionCode)
                    view.showUpdate(it)
                }
            }, {
                // A failed request shows nothing to the user and leaves the saved check time and
                // version code unchanged.
                Log.getStackTraceString(it)
            })

        add(disposable)
    }

}
