/*
 * Sends power queries for a tracker through TrackDataRepository on behalf of the user from AppUser
 * and handles the result on the main thread. queryPowerByTid reports the outcome to the view under
 * fixed message keys, while queryPowerByTidWithCallback hands it to a caller's QueryDataCallback;
 * both add their subscription to the delegated IDisposables holder. queryPowerByTracker instead
 * edits the tracker's extras through observeTrackerExtras.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.interfaces.QueryDataCallback
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.QueryPowerContract
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class QueryPowerPresenter(
    private val view: QueryPowerContract.IView,
    private val trackDataRepository: TrackDataRepository,
) : QueryPowerContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun queryPowerByTid(tid: Long) {
        val record = AppUser.getUser()
        trackDataRepository.queryPowerByTid(record, tid)
            .observeOnMainThread()
            .subscribe({
                view.showSuccess("QueryPowerSendSuccess")
            }, {
                view.showFail("QueryPowerSendFail", it.getErrorMessage())
            })
            .also { add(it) }
    }

    override fun queryPowerByTidWithCallback(tid: Long, callback: QueryDataCallback<Unit>) {
        val record = AppUser.getUser()
        trackDataRepository.queryPowerByTid(record, tid)
            .observeOnMainThread()
            .subscribe({
                // Success and failure share one callback method: success passes (Unit, null) and
                // failure passes (null, error), so the caller tells them apart by which argument
                // is null.
                callback.onResult(Unit, null)
            }, {
                callback.onResult(null, it)
            })
            .also { add(it) }
    }

    // Marks the tracker as offline with no power left.
    override fun queryPowerByTracker(tracker: TrackerRecord) {
        val record = AppUser.getUser()
        // If the user has no pet bound to this tracker id, the method returns without touching the
        // repository.
        val pet = record.getBasePetByTid(tracker.tid) ?: return
        trackDataRepository.observeTrackerExtras(record, pet) {
            it.power = 0
            it.isOnline = false
        }
    }

}
