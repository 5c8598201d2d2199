/*
 * Runs a bound service that submits Wi-Fi settings for trackers keyed by tid and reports the
 * outcome through EventBus as a WifiSettingMessage. Clients call WifiBinder.bind, which records
 * the tid as pending, passes the setting to the presenter and starts a 30-second timer. The
 * outcome arrives from the local broadcast listener, the presenter's failure callback or the
 * timer, and each clears the tid's pending entry and its timer. The service stops itself when it
 * has no registered clients and no pending tid.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.broadcast.BindWifiBroadcast
import com.rallavex.pawfit.mvp.contract.WifiSettingContract
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.messenger.message.WifiSettingMessage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit

class BindWifiService : Service(), WifiSettingContract.IView {

    /**
     * Lazy, so the service's context is first used from onCreate, after the framework has attached
     * it.
     */
    private val localBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    private val bindWifiBroadcast by lazy { BindWifiBroadcast() }
    private val binder = WifiBinder()
    /**
     * The presenter gets this service as its view, so its result callbacks come back to the
     * overrides below.
     */
    private val wifiPresenter by inject<WifiSettingContract.Presenter> { parametersOf(this) }
    /**
     * A key marks a pending tid even when its WifiData is null.
     */
    private val wifiDataMap = hashMapOf<Long, WifiData?>()
    private val timeOutDisposables = hashMapOf<Long, Disposable>()
    /**
     * While this set is non-empty, stopIfIdle keeps the service running.
     */
    private val clients = hashSetOf<Any>()
    companion object {
        const val TAG = "BindWifiService"
        @JvmStatic
        fun createIntent(context: Context) = Intent(context.applicationContext, BindWifiService::class.java)
    }

    inner class WifiBinder() : Binder() {

        /**
         * Uses containsKey, so it returns true for a pending tid whose stored data is null.
         */
        fun hasWifi(tid: Long): Boolean? {
            return wifiDataMap.containsKey(tid)
        }

        /**
         * Returns null both for a tid that is not pending and for a pending tid stored with null
         * data.
         */
        fun getWifiData(tid: Long): WifiData? {
            return wifiDataMap[tid]
        }

        fun addClient(any: Any){
            clients.add(any)
        }

        fun removeClient(any: Any){
            clients.remove(any)
            stopIfIdle()
        }

        /**
         * Binding the same tid again overwrites its data and restarts its timer through
         * createTimeOut.
         */
        fun bind(pet: PetRecord, tid: Long, wifiData: WifiData?, location: DeviceLocation?) {
            wifiDataMap[tid] = wifiData
            //重置
            MqttService.getInstance()?.reconnect()
            wifiPresenter.submitWifiSetting(pet, tid, wifiData, location)
            createTimeOut(tid)
        }
    }

    /**
     * For example, with no clients but one tid still pending, the service keeps running.
     */
    private fun stopIfIdle(){
        if(clients.isEmpty() && wifiDataMap.isEmpty()){
            stopSelf()
        }
    }

    // Reports the setting as failed if no result arrives within 30 seconds
    private fun createTimeOut(tid: Long) {
        // Disposing the old timer means a resubmission restarts the 30-second window instead of
        // leaving two timers running.
        timeOutDisposables[tid]?.dispose()
        timeOutDisposables[tid] = Observable.just(tid)
            .delay(30L, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe {
                notifyFailed(it)
            }
    }

    /**
     * Clears the pending data and the timer but posts nothing; for an unknown tid both removals do
     * nothing.
     */
    private fun cancelWifi(tid: Long) {
        wifiDataMap.remove(tid)
        timeOutDisposables[tid]?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        timeOutDisposables.remove(tid)
    }

    private fun notifyFailed(tid: Long, message: String? = null) {
        cancelWifi(tid)
        EventBus.getDefault().post(WifiSettingMessage(tid, false, message))
    }

    override fun onSettingFailed(tid: Long, message: String?) {
        notifyFailed(tid, message)
    }

    /**
     * Nothing is posted here, so success is reported only by the broadcast listener in onCreate.
     */
    override fun onSettingSucceeded(tid: Long) {
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // On success the message is posted before cleanup; on failure notifyFailed cleans up first
        // and then posts with a null message.
        bindWifiBroadcast.setListener { tid, isSucceeded ->
            if (isSucceeded) {
                EventBus.getDefault().post(WifiSettingMessage(tid, true))
                cancelWifi(tid)
            } else {
                notifyFailed(tid)
            }
            stopIfIdle()
        }
        localBroadcastManager.registerReceiver(bindWifiBroadcast, BindWifiBroadcast.createIntentFilter())
    }

    override fun onDestroy() {
        localBroadcastManager.unregisterReceiver(bindWifiBroadcast)
        wifiPresenter.dispose()
        // Disposes any timers still running, so no failure is posted after the service is
        // destroyed.
        timeOutDisposables.forEach { (_, disposable) ->
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

}
