/*
 * Presenter that asks the tracker repository for a tracker's current and latest versions and
 * reports results through optional callbacks rather than through the view. Each call reads the
 * signed-in user from AppUser and moves results to the main thread. It then hands its subscription
 * to add() from the delegated IDisposablesImpl, so that holder owns it. checkVersionUpdate
 * combines both queries to decide whether an update is offered.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.compareVersion
import com.rallavex.pawfit.mvp.contract.DeviceVersionContract
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class DeviceVersionPresenter(
    private val view: DeviceVersionContract.IView,
    private val trackDataRepository: TrackDataRepository
) : DeviceVersionContract.Presenter, IDisposables by IDisposablesImpl() {


    /**
     * The callback fires with null for each value the repository emits and with the error on
     * failure; the version value itself is not passed on.
     */
    override fun queryLatestVersion(tracker: TrackerRecord, callback: ((Throwable?) -> Unit)?) {
        val user = AppUser.getUser()
        add(
            trackDataRepository.queryLatestVersion(user, tracker)
                .observeOnMainThread()
                .subscribe({
                    callback?.invoke(null)
                }) { e -> callback?.invoke(e) }
        )
    }

    /**
     * useCache is passed straight to the repository; a failure is reduced to false and its
     * Throwable is dropped.
     */
    override fun queryCurrentVersion(
        tracker: TrackerRecord,
        useCache: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        val user = AppUser.getUser()

        add(
            trackDataRepository.queryCurrentVersion(
                user,
                tracker,
                useCache
            )
                .observeOnMainThread()
                .subscribe({
                    callback?.invoke(true)
                })
                { e ->
                    callback?.invoke(false)
                })
    }

    /**
     * zip waits for one value from each query, and the current version is always fetched with
     * useCache false. For example, if compareVersion returns a negative number (current older than
     * latest), the callback gets (true, null). An error from either query yields (false, error).
     */
    override fun checkVersionUpdate(tracker: TrackerRecord, callback: ((Boolean, Throwable?) -> Unit)?) {
        val user = AppUser.getUser()
        add(
            Observable.zip(
                trackDataRepository.queryCurrentVersion(user, tracker, false),
                trackDataRepository.queryLatestVersion(user, tracker),
                // true when the current version is older than the latest one
                BiFunction { versions: TrackerVersion, lastestVersion: TrackerVersion ->
                    versions.compareVersion(lastestVersion) < 0
                })
                .observeOnMainThread()
                .subscribe({ callback?.invoke(it, null) }, { callback?.invoke(false, it) })
        )
    }
}
