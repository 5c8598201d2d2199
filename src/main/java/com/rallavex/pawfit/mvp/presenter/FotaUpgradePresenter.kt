/*
 * Keeps the current user's stored firmware-upgrade status in step with a device upgrade, reading
 * and writing it through the repository. updateProgress and reportCount each read the stored
 * status, update it if one exists, and save it back. startUpgrade sends the firmware request and,
 * only after it succeeds, saves a fresh status built from the given ids. requestFota clears the
 * status by saving null. The subscription from startUpgrade is added to the delegated disposables.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.mvp.contract.FotaUpgradeContract
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class FotaUpgradePresenter(
    private val view: FotaUpgradeContract.IView,
    private val trackDataRepository: TrackDataRepository
) : FotaUpgradeContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun updateProgress(tracker: TrackerRecord, progress: Double, lastProgressCount: Long) {
        val user = AppUser.currentUser()
        val status = trackDataRepository.getUpdateStatus(user)
        // If getUpdateStatus returns null, nothing is marked and null is still passed to
        // saveUpdateStatus, the same value requestFota saves.
        status?.markProgress(progress, lastProgressCount)
        trackDataRepository.saveUpdateStatus(user, status)
    }

    override fun reportCount(tracker: TrackerRecord, count: Long) {
        val user = AppUser.currentUser()
        val status = trackDataRepository.getUpdateStatus(user)
        // Uses the same read, update and save steps as updateProgress, so a missing status is
        // handled the same way.
        status?.markDownloadFinish(count)
        trackDataRepository.saveUpdateStatus(user, status)
    }


    override fun startUpgrade(tracker: TrackerRecord, newVersion: TrackerVersion, pidArray: LongArray) {
        val user = AppUser.currentUser()
        trackDataRepository.updateFirmware(
            user,
            tracker,
            newVersion
        ).observeOnMainThread()
            .subscribe({
                // The previous status is replaced only on success, so a failed request leaves the
                // stored status untouched.
                trackDataRepository.saveUpdateStatus(
                    user,
                    DeviceUpdateStatus.startNewUpgradeStatus(pidArray.toList())
                )

                view.showSuccess("FotaRequestSuccess")
            }, {
                view.showFail("FotaRequestFail", it.toErrorMessage())
            })
            .also { add(it) }

    }

    override fun requestFota(tracker: TrackerRecord) {
        val user = AppUser.currentUser()
        trackDataRepository.saveUpdateStatus(user, null)

    }
}
