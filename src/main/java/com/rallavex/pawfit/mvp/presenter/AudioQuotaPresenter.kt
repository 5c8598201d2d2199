/*
 * Fetches the current user's audio quota from the track repository and hands it to the view on the
 * main thread, showing the quota and then a success tag, or a failure tag with the error message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.AudioQuotaContract
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class AudioQuotaPresenter(
    private val view: AudioQuotaContract.IView,
    private val trackDataRepository: TrackDataRepository,
) : AudioQuotaContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun queryQuota() {
        val user = AppUser.getUser()
        // The subscription is passed to add on the delegated disposables holder, so the presenter
        // keeps it instead of dropping it.
        trackDataRepository.getAudioQuota(user)
            .observeOnMainThread()
            .subscribe(
                {
                    view.showQuota(it)
                    view.showSuccess("QuerySuccess")
                },
                {
                    view.showFail("QueryFail", it.getErrorMessage())
                }
            )
            .also { add(it) }
    }

}
