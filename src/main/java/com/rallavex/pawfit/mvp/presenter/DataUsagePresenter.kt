/*
 * Fetches a tracker's data usage for the current app user and passes the formatted value to the
 * view on the main thread. The subscription is handed to add() from the delegated IDisposables.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.DataUsageContract
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class DataUsagePresenter(
    private val view: DataUsageContract.IView,
    private val trackDataRepository: TrackDataRepository
) : DataUsageContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun loadDataUsage(tracker: TrackerRecord) {
        val user = AppUser.getUser()
        add(trackDataRepository.queryDataUsage(user, tracker)
            .observeOnMainThread().subscribe({
                // Only the dataFormat field of the query result reaches the view.
                view.showUsage(it.dataFormat)
            }, {

            }))
    }
}
