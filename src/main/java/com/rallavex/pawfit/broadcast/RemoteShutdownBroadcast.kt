/*
 * Reports a tracker id and a success flag: the Intent from createIntent and the filter from
 * createIntentFilter use the same action, and onReceive converts the extras into a Response only
 * when the Intent is non-null and passes it to the current listener.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * The tracker's answer to a remote shutdown.
 */
class RemoteShutdownBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.remote.shutdown"
        private const val EXTRA_TRACKERID = "TrackerId"
        private const val EXTRA_SUCCESS = "Success"

        @JvmStatic
        fun createIntent(trackId: Long, success: Boolean): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_TRACKERID, trackId)
                it.putExtra(EXTRA_SUCCESS, success)
            }
        }

        @JvmStatic
        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }
    }

    class Response(val trackId: Long, val success: Boolean)

    /**
     * Holds a single listener; null clears it, and broadcasts then reach no one.
     */
    private var listener: ((Response) -> Unit)? = null

    fun setListener(listener: ((Response) -> Unit)?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // For instance createIntent(3L, true) arrives as Response(3, true); missing extras give -1
        // and false, which listeners see as a failure.
        val response = Response(
            intent.getLongExtra(EXTRA_TRACKERID, -1L),
            intent.getBooleanExtra(EXTRA_SUCCESS, false)
        )
        listener?.invoke(response)
    }
}
