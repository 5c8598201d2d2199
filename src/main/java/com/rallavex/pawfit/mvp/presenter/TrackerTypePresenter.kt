/*
 * Fetches the tracker type for the given identity on behalf of the current user and hands it to
 * the callback on the main thread. On success the callback gets the type with a null error. On
 * failure it gets null with the error. The subscription is added to the delegated disposables so
 * it can be disposed with the presenter.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.contract.TrackerTypeContract
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository

class TrackerTypePresenter(private val view : TrackerTypeContract.IView, private val trackerDataRepository: TrackDataRepository) : TrackerTypeContract.Presenter ,
    IDisposables by IDisposablesImpl() {

    override fun queryTrackerType(identity: String, callback: OtherCallback<TrackerType>) {
        trackerDataRepository.getTrackerType(getCurrentUserRecord(),identity)
            .observeOnMainThread()
            .subscribe(
                {
                    callback(it,null)
                },{
                    callback(null,it)
                }
            )
            .also { add(it) }
    }

}
