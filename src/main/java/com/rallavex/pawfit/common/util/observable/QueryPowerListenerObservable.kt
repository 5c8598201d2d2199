/*
 * Bridges the power-answer broadcast into an RxJava stream. register attaches this object to its
 * receiver on a LocalBroadcastManager, every answer is pushed into a PublishSubject, and listen
 * filters that subject for callers. Nothing is replayed, so callers must subscribe before the
 * answer they want arrives.
 */
package com.rallavex.pawfit.common.util.observable

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.pawfit.broadcast.QueryPowerBroadcast
import com.rallavex.pawfit.broadcast.listener.OnQueryPowerResponseListener
import com.rallavex.pawfit.common.interfaces.IMatcher
import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePowerResponse
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The trackers' power answers (QueryPowerBroadcast) as a stream, while registered.
 */
class QueryPowerListenerObservable : OnQueryPowerResponseListener {
    private val broadcast = QueryPowerBroadcast()
    private val responses = PublishSubject.create<FireBasePowerResponse>()
    private var broadcaster: LocalBroadcastManager? = null

    fun register(broadcaster: LocalBroadcastManager): QueryPowerListenerObservable {
        // Clears any previous registration first, so a repeated register does not register the
        // receiver twice.
        unregister()
        this.broadcaster = broadcaster
        broadcast.addListener(this)
        broadcaster.registerReceiver(broadcast, QueryPowerBroadcast.createIntentFilter())
        return this
    }

    fun unregister() {
        broadcaster?.unregisterReceiver(broadcast)
        broadcast.removeListener(this)
        broadcaster = null
    }

    override fun onResponse(response: FireBasePowerResponse) {
        responses.onNext(response)
    }

    /**
     * The first answer that [matcher] accepts.
     */
    fun listen(matcher: IMatcher<FireBasePowerResponse>): Observable<FireBasePowerResponse> {
        // This stream has no timeout: it stays open until a match arrives or the subscriber
        // disposes it.
        return responses.filter { matcher.matches(it) }.take(1)
    }
}
