/*
 * Asks a tracker device, identified by tid, for its wifi list and relays the outcome over
 * EventBus. onCreate registers a local broadcast receiver. onStartCommand starts a 30-second
 * timeout and sends the request through TrackDataRepository. The pages come back as broadcasts,
 * and each one is counted and posted as progress. The service stops itself once the count reaches
 * the total, or posts a failure and stops on an error or the timeout; onDestroy disposes the
 * pending subscriptions and unregisters the receiver.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.QueryWifiBroadcast
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.exceptions.NotImplements
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.messenger.message.ListWifiMessage
import io.reactivex.Observable
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 请求设备wifi列表，进度通过eventbus广播
 * */
@Deprecated("")
class ListWifiService : Service() {

    companion object {
        private const val TAG = "ListWifiService"

        private const val EXTRA_TID = "tid"

        private const val ACTION_GET_WIFI_LIST = "ts_get_wifi_list"

        @JvmStatic
        fun newIntent(context: Context, tid: Long): Intent {
            val intent = Intent(context, ListWifiService::class.java)
            intent.putExtra(EXTRA_TID, tid)
            return intent
        }
    }

    /**
     * Lazy, so LocalBroadcastManager is first obtained in onCreate, once the service context
     * exists.
     */
    private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    private val queryWifiBroadcast by lazy { QueryWifiBroadcast() }

    private lateinit var trackDataRepository: TrackDataRepository

    /**
     * Pages received in the current query; completion compares this count with the reported total,
     * not the page number.
     */
    private var pageCount: Int = 0

    /**
     * Reading tid before onStartCommand sets it throws, so a broadcast handled before the first
     * start would fail here.
     */
    private var tid: Long by Delegates.notNull()

    private val subscriptioner: ISubscriptioner = Subscriptioner()

    override fun onBind(intent: Intent?): IBinder = throw NotImplements.create()

    override fun onCreate() {
        super.onCreate()
        trackDataRepository = getApp().trackDataRepository

        queryWifiBroadcast.setListener {
            if (it.isSuccess) {
                onPageReceived(it.currentPage, it.totalPage)
            } else {
                finishWithMessage(getString2(R.string.error_send_request))
            }
        }

        localBroadcastManager.registerReceiver(queryWifiBroadcast, QueryWifiBroadcast.createIntentFilter())
    }

    override fun onDestroy() {
        pageCount = 0
        subscriptioner.dispose()
        localBroadcastManager.unregisterReceiver(queryWifiBroadcast)
        super.onDestroy()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val user = AppUser.currentUserRecord()
        // A null intent and a missing extra both become -1 and are rejected.
        tid = intent?.getLongExtra(EXTRA_TID, -1) ?: -1
        if (tid == -1L) {
            throw IllegalArgumentException()
        }
        // Reset so a repeated start counts its pages from zero.
        pageCount = 0
        startQueryWifi(user, tid, startId)
        // Not sticky, so the system never restarts it with the null intent that would throw above.
        return START_NOT_STICKY
    }

    private fun finishWithMessage(msg: String) {
        EventBus.getDefault().post(ListWifiMessage.failed(tid, msg))
        stopSelf()
    }

    private fun startQueryWifi(user: UserRecord, tid: Long, startId: Int) {

        // 超时30秒
        val timeout = Observable.just(0)
            .delay(30, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({ onQueryTimeout() }, { onQueryTimeout() })
        // Registered so that onDestroy cancels the timeout; a finished query then posts no late
        // failure.
        subscriptioner.add(timeout)

        val queryWifiList = trackDataRepository.queryWifiList(user, tid)
            .observeOnMainThread()
            .subscribe({}, { finishWithMessage(it.getErrorMessage()) })
        subscriptioner.add(queryWifiList)
    }


    private fun onPageReceived(current: Int, total: Int) {
        EventBus.getDefault().post(ListWifiMessage.progress(tid, current, total))
        pageCount++

        if (pageCount == total) stopSelf()
    }

    /**
     * Counts from the start of the query, whether or not some pages have arrived.
     */
    private fun onQueryTimeout() {
        EventBus.getDefault().post(
            ListWifiMessage.failed(
                tid,
                getString2(R.string.error_device_not_response)
            )
        )
        stopSelf()
    }

}
