/*
 * Runs a Wi-Fi list query for one tracker in two parts. listWifi sends the request through the
 * track data repository, sets waiting and arms a timeout. startFirebaseQuery registers a local
 * broadcast listener that, while waiting and only for this tracker's tid, cancels the timeout and
 * asks the presenter to load each newly reported page once. Results and errors go to the view, and
 * stop undoes both parts.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.QueryWifiBroadcast
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.runDelayedForPet
import com.rallavex.pawfit.mvp.contract.ListWifiModuleContract
import com.rallavex.pawfit.mvp.contract.QueryWifiContract
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Lists the Wi-Fi networks seen by a tracker: sends the request, waits for the
 * answer broadcast and lets the presenter load each reported page.
 */
class ListWifiModuleHolder(
    private val app: App,
    ctx: Context,
    private val view: ListWifiModuleContract.View,
    private val tracker: TrackerRecord
) : QueryWifiContract.IView {

    private val context = ctx

    companion object {
        const val TAG = "ListWifiModule"
    }

    /**
     * Send time of the latest request in epoch ms; the first success broadcast turns it into an
     * elapsed-time point and clears it, so later pages don't log again.
     */
    private var lastTime: Long? = null

    /**
     * Koin resolves the presenter lazily on first use, passing this holder as its view parameter.
     */
    private val presenter: QueryWifiContract.Presenter by app.inject { parametersOf(this) }

    /**
     * wifiDisposable holds the pending timeout task; listDisposable holds the send-request
     * subscription.
     */
    private var wifiDisposable: Disposable? = null
    private var listDisposable: Disposable? = null

    /**
     * True from a successful send until the timeout or stop/reset; it stays true after a success
     * broadcast, so further pages are still accepted, while broadcasts arriving when false are
     * ignored.
     */
    private var waiting = false

    private val localBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(context)
    }

    private val queryWifiBroadcast by lazy {
        QueryWifiBroadcast()
    }

    override fun showWifiError(msg: String) {
        view.showFail("QueryWifiFail", msg)
    }

    override fun showWifiList(wifi: List<WifiData>) {
        view.showWifiList(wifi)
    }


    private val trackDataRepository: TrackDataRepository by lazy {
        app.trackDataRepository
    }

    private val userRecord by lazy {
        getCurrentUserRecord()
    }

    /**
     * Pages already passed to the presenter, so a repeated broadcast for the same page, for
     * example page 2 twice, loads it once until the set is cleared.
     */
    private val requestedPages = HashSet<Int>()


    /**
     * LocalBroadcastManager ignores unregistering a receiver it does not hold, so stop can be
     * called even if startFirebaseQuery never ran.
     */
    fun stop() {
        waiting = false
        requestedPages.clear()
        presenter.dispose()
        wifiDisposable = wifiDisposable?.disposeAndNull()
        listDisposable = listDisposable?.disposeAndNull()
        localBroadcastManager.unregisterReceiver(queryWifiBroadcast)
    }

    fun startFirebaseQuery() {
        waiting = false
        listDisposable = listDisposable?.disposeAndNull()
        wifiDisposable = wifiDisposable?.disposeAndNull()

        queryWifiBroadcast.setListener {
            if (waiting && it.trackId == tracker.tid) { //是我需要的请求
                // Any matching answer, success or failure, cancels the pending timeout so it
                // cannot report a time-out afterwards.
                wifiDisposable = wifiDisposable?.disposeAndNull()
                if (it.isSuccess) {
                    lastTime?.let { last ->
                        recordPoint("ts_get_wifi_list", System.currentTimeMillis() - last, mapOf("success" to true))
                        lastTime = null
                    }
                    if (!requestedPages.contains(it.currentPage)) {
                        requestedPages.add(it.currentPage)
                        presenter.loadWifiPage(tracker, it.currentPage)
                    }
                } else {
                    // A failure reports a generic send error but leaves waiting true, so a later
                    // success for this tracker is still handled.
                    view.showFail("ListWifiFail", getString2(R.string.error_send_request))
                }
            }
        }
        localBroadcastManager.registerReceiver(queryWifiBroadcast, QueryWifiBroadcast.createIntentFilter())

    }

    /**
     * Clears the page record and calls presenter.loadWifi before sending, so pages from an earlier
     * run are loaded again.
     */
    fun listWifi() {
        requestedPages.clear()
        presenter.loadWifi()
        // Disposing both before subscribing means a second call drops the first request's
        // subscription and timeout instead of leaving two running.
        listDisposable = listDisposable?.disposeAndNull()
        wifiDisposable = wifiDisposable?.disposeAndNull()

        // userRecord is read lazily once, so the holder keeps the user from its first use.
        listDisposable = trackDataRepository.getWifiList(userRecord, tracker.tid)
                .observeOnMainThread()
                .subscribe({
                    //此时已经向服务器发送了指令，准备接收数据，但可能会超时，也可能会响应
                    //如果30s内收到响应，关闭超时
                    lastTime = System.currentTimeMillis()
                    waiting = true
                    // The delay depends on the pet; when it fires it turns waiting off so late
                    // broadcasts are dropped, and it logs the failure with a fixed 30000 ms
                    // duration rather than a measured time.
                    wifiDisposable = runDelayedForPet(userRecord.getPetByTid(tracker.tid)) {
                        waiting = false
                        recordPoint("ts_get_wifi_list", 30000L, mapOf("success" to false))
                        view.showFail("ListWifiTimeOut")
                    }
                }, {
                    // A failed send never sets waiting or arms a timeout, so only the error is
                    // shown.
                    view.showFail("ListWifiFail", it.getErrorMessage())
                })

    }

    /**
     * Clears state and disposes tasks like listWifi does, but sends nothing and, unlike stop,
     * keeps the broadcast receiver registered.
     */
    fun reset() {
        waiting = false
        requestedPages.clear()
        presenter.loadWifi()
        listDisposable = listDisposable?.disposeAndNull()
        wifiDisposable = wifiDisposable?.disposeAndNull()
    }


}
