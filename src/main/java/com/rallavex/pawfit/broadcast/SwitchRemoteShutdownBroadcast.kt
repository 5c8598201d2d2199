/*
 * Relays a tracker id and an enabled flag under an action that differs from the plain remote
 * shutdown one, so each filter sees only its own Intents; createIntent writes the extras and
 * onReceive reads them back into a Response for the set listener.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * The tracker's answer to switching remote shutdown.
 */
class SwitchRemoteShutdownBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.switch.remote.shutdown"
        private const val EXTRA_TRACKERID = "TrackerId"
        private const val EXTRA_ENABLE = "Enable"

        @JvmStatic
        fun createIntent(trackId: Long, isEnable: Boolean): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_TRACKERID, trackId)
                it.putExtra(EXTRA_ENABLE, isEnable)
            }
        }

        @JvmStatic
        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }
    }

    class Response(val trackId: Long, val isEnable: Boolean)

    /**
     * Holds a single listener; null clears it, and broadcasts then reach no one.
     */
    private var listener: ((Response) -> Unit)? = null

    /**
     * Only the latest listener is kept.
     */
    fun setListener(listener: ((Response) -> Unit)?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // Defaults are -1 for the id and false for isEnable when an extra is missing;
        // createIntent(4L, false) gives Response(4, false).
        val response = Response(
            intent.getLongExtra(EXTRA_TRACKERID, -1L),
            intent.getBooleanExtra(EXTRA_ENABLE, false)
        )
        listener?.invoke(response)
    }
}
