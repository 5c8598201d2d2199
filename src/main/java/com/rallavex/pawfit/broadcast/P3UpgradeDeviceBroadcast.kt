/*
 * Passes only a tracker id: createIntent puts it in the TrackerId extra under an action that
 * createIntentFilter matches, and onReceive wraps the read-back id in a Response for the single
 * listener.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * The tracker accepted a firmware upgrade.
 */
class P3UpgradeDeviceBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.p3.upgrade.device"
        private const val EXTRA_TRACKERID = "TrackerId"

        @JvmStatic
        fun createIntent(trackId: Long): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_TRACKERID, trackId)
            }
        }

        @JvmStatic
        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }
    }

    class Response(val trackId: Long)

    /**
     * Holds a single listener; null clears it, and broadcasts then reach no one.
     */
    private var listener: ((Response) -> Unit)? = null

    /**
     * A later call replaces the earlier listener.
     */
    fun setListener(listener: ((Response) -> Unit)?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // An Intent without the TrackerId extra yields trackId -1, so createIntent(5L) gives 5
        // while a bare action gives -1.
        val response = Response(
            intent.getLongExtra(EXTRA_TRACKERID, -1L)
        )
        listener?.invoke(response)
    }
}
