/*
 * Reads and changes the power-save mode of the user's trackers through TrackDataRepository.
 * Results go to caller callbacks on the main thread rather than to view tags. fetchPowerSave
 * queries one tracker, and loadPowerSave runs it for each tracker not yet queried. switchPowerSave
 * sends a change, while updatePowerSave only stores a mode. Every method logs failures under TAG.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.contract.PowerSaveContract
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository

class PowerSavePresenter(
    private val view: PowerSaveContract.IView,
    private val trackDataRepository: TrackDataRepository
) : PowerSaveContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Queries the mode of every tracker of the current user whose mode was not queried yet.
     */
    override fun loadPowerSave() {
        val user = getCurrentUserRecord()
        // Pets without a tracker are skipped. Each fetch gets a callback that ignores its result,
        // so loadPowerSave hands no result to anyone.
        user.pets.mapNotNull { it.tracker }
            .filter { !it.hasQuerySavingMode }
            .forEach { tracker ->
                fetchPowerSave(tracker) { _, _ -> }
            }
    }

    override fun switchPowerSave(
        tracker: TrackerRecord,
        open: Boolean,
        callback: (throwable: Throwable?) -> Unit
    ) {
        val user = getCurrentUserRecord()
        trackDataRepository.setPowerSave(user, tracker, open)
            .observeOnMainThread()
            .subscribe({
                callback(null)
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                callback(it)
            })
            .also { add(it) }
    }

    /**
     * Stores the mode locally only, as reported by the tracker.
     */
    override fun updatePowerSave(tracker: TrackerRecord, isEnable: Boolean, callback: () -> Unit) {
        val user = getCurrentUserRecord()
        trackDataRepository.setPowerSaveMode(user, tracker, isEnable)
            .observeOnMainThread()
            .subscribe({
                // The callback runs on success and failure alike, so the caller cannot tell them
                // apart; it only learns that the request ended.
                callback()
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                callback()
            })
            .also { add(it) }
    }

    /**
     * On failure the stored mode is reported together with the error.
     */
    override fun fetchPowerSave(
        tracker: TrackerRecord,
        callback: (isEnable: Boolean, throwable: Throwable?) -> Unit
    ) {
        val user = getCurrentUserRecord()
        trackDataRepository.queryPowerMode(user, tracker)
            .observeOnMainThread()
            .subscribe({
                callback(it, null)
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                // Example: if the query fails and tracker.savingMode is true, the callback gets
                // (true, error), so the caller can still show the stored mode.
                callback(tracker.savingMode, it)
            })
            .also { add(it) }
    }

    companion object {
        private const val TAG = "PowerSavePresenter"
    }
}
