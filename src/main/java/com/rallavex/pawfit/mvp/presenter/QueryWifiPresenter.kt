/*
 * Loads pages of Wi-Fi data for a tracker and shows either the page's list or an error message in
 * the view. Subscriptions are tracked in a Subscriptioner held in a mutable field. loadWifi
 * disposes that holder and swaps in a new one, and add and dispose always act on whichever holder
 * is current.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.QueryWifiContract
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.disposables.Disposable

class QueryWifiPresenter(
    private val view: QueryWifiContract.IView,
    private val trackDataRepository: TrackDataRepository
) : QueryWifiContract.Presenter, ISubscriptioner {

    /**
     * This is a var because loadWifi replaces it, and requests added before that stay in the old
     * holder, which has already been disposed.
     */
    private var subscriptioner: ISubscriptioner = Subscriptioner()

    override fun loadWifiPage(tracker: TrackerRecord, page: Int) {
        val record = AppUser.getUser()
        trackDataRepository.getWifiPage(record, tracker.tid, page)
            .observeOnMainThread()
            .subscribe({
                view.showWifiList(it.data)
            }, {
                view.showWifiError(it.getErrorMessage())
            })
            .also { add(it) }
    }

    // Drops pending requests and starts over with a fresh holder.
    override fun loadWifi() {
        dispose()
        subscriptioner = Subscriptioner()
    }

    override fun add(subscription: Disposable) {
        subscriptioner.add(subscription)
    }

    override fun dispose() {
        subscriptioner.dispose()
    }

    fun onDestroy() {
        dispose()
    }
}
