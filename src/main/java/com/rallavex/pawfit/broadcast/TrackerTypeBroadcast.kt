/*
 * Carries a tracker's target and status as string extras on one broadcast action. createIntent
 * packs them and trackerTypeFilter matches the action for registration. onReceive unpacks them
 * into a Response for the single listener set on this receiver. Senders and receivers must share
 * the action and extra keys, which stay private to the companion.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * A tracker's plan status (ACTIVE ...) by its identity.
 */
class TrackerTypeBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.tracker.type"
        private const val EXTRA_TARGET = "Target"
        private const val EXTRA_STATUS = "Status"

        @JvmStatic
        fun createIntent(target: String?, status: String?): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_TARGET, target)
                it.putExtra(EXTRA_STATUS, status)
            }
        }

        @JvmStatic
        fun trackerTypeFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }
    }

    class Response(val target: String?, val status: String?)

    /**
     * Holds a single listener; null clears it, and broadcasts then reach no one.
     */
    private var listener: ((Response) -> Unit)? = null

    fun setOnTrackerTypeResponse(listener: ((Response) -> Unit)?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent produces no Response, so the listener is not called.
        if (intent == null) {
            return
        }
        // Either field may be null: a missing extra and a null passed to createIntent both arrive
        // as null.
        val response = Response(
            intent.getStringExtra(EXTRA_TARGET),
            intent.getStringExtra(EXTRA_STATUS)
        )
        listener?.invoke(response)
    }
}
