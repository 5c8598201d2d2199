package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.contract.ResetDataUsageContract.IView
import com.rallavex.pawfit.mvp.contract.ResetDataUsageContract.Presenter
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class ResetDataUsagePresenter(
    private val view: IView,
    private val trackDataRepository: TrackDataRepository
) : Presenter, IDisposables by IDisposablesImpl() {
    override fun resetDataUsage(tracker: TrackerRecord) {
        val user = AppUser.currentUser()
        view.showLoadingDialog(getString(R.string.msg_requesting), null)
        // The reset only runs after the online check (queryOnlineStatus) emits. If that check fails, flatMap never
        // calls resetDataUsage and the error branch reports failure.
        trackDataRepository.queryOnlineStatus(user, tracker.tid)
            .flatMap { trackDataRepository.resetDataUsage(user, tracker) }
            // The view shows the reset record the repository kept for this tracker.
            .flatMap { trackDataRepository.getResetData(user, tracker) }
            .observeOnMainThread()
            .subscribe({
                // The result reaches the view before the dialog closes and the success event
                // fires.
                view.showResetResult(it)
                view.dismissLoadingDialog()
                view.showSuccess("ResetDataUsageSuccess")
            }, {
                it.printStackTrace()
                view.dismissLoadingDialog()
                view.showFail("ResetDataUsageFail")
            })
            .also { add(it) }
    }

    override fun confirmResetDataUsage(tracker: TrackerRecord) {
        val user = AppUser.currentUser()
        trackDataRepository.getResetData(user, tracker)
            .observeOnMainThread()
            .subscribe({
                // No loading dialog is opened in this method, so the empty error branch has
                // nothing to dismiss.
                view.showResetResult(it)
            }, {
                // Errors are ignored here.
            })
            .also { add(it) }
    }

}
