/*
 * Turns the repository's Boolean answer for a tracker's step-counter setting into view feedback on
 * the main thread. True shows paceSuccess, while a false answer and an error both show paceFail.
 * Each call starts its own request, and the subscription is registered with add.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.PaceCounterContract
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository

class PaceCounterPresenter(
    private val view: PaceCounterContract.IView,
    private val trackDataRepository: TrackDataRepository
) : PaceCounterContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Sends the step-counter setting to the tracker.
     */
    override fun startPace(tid: Long) {
        trackDataRepository.setPaceCounterSetting(getCurrentUserRecord(), tid)
            .observeOnMainThread()
            .subscribe({ ok ->
                if (ok) {
                    view.showSuccess(PaceCounterContract.paceSuccess)
                } else {
                    view.showFail(PaceCounterContract.paceFail)
                }
            }, {
                // The error's message goes along, so the view can tell an error from a plain false
                // answer.
                view.showFail(PaceCounterContract.paceFail, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
