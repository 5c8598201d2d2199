/*
 * Bridges the Bluetooth response broadcast into an RxJava stream. register attaches this object to
 * its receiver on a LocalBroadcastManager, each response is pushed into a PublishSubject, and
 * awaitResponse gives callers a filtered view of that subject. The subject replays nothing, so a
 * caller must subscribe before the awaited response can arrive.
 */
package com.rallavex.pawfit.common.util.observable

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.pawfit.broadcast.BluetoothResponseBroadcast
import com.rallavex.pawfit.broadcast.listener.OnBluetoothResponseListener
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothResponse
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * The trackers' Bluetooth responses (BluetoothResponseBroadcast) as a stream, while registered.
 */
class BluetoothListenerObservable : OnBluetoothResponseListener {
    private val broadcast = BluetoothResponseBroadcast()
    private val responses = PublishSubject.create<BluetoothResponse>()
    private var broadcaster: LocalBroadcastManager? = null

    fun register(broadcaster: LocalBroadcastManager): BluetoothListenerObservable {
        // Drops any earlier registration first, so calling register twice never leaves the
        // receiver registered twice.
        unregister()
        this.broadcaster = broadcaster
        broadcast.addListener(this)
        broadcaster.registerReceiver(broadcast, BluetoothResponseBroadcast.getIntentFilter())
        return this
    }

    fun unregister() {
        broadcaster?.unregisterReceiver(broadcast)
        broadcast.removeListener(this)
        broadcaster = null
    }

    override fun onResponse(response: BluetoothResponse) {
        responses.onNext(response)
    }

    /**
     * The first response that [finder] accepts; a TimeoutException when none comes within
     * [duration].
     */
    fun awaitResponse(
        finder: (BluetoothResponse) -> Boolean,
        duration: Long,
        unit: TimeUnit
    ): Observable<BluetoothResponse> {
        // take(1) completes at the first match. The timeout covers only the wait for it: with 5
        // and SECONDS and no match, the stream errors after five seconds.
        return responses.filter { finder(it) }.take(1).timeout(duration, unit)
    }
}
