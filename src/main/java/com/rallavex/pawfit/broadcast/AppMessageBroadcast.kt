/*
 * Signals a bare event with no payload: createIntent builds an Intent carrying only the action
 * that createIntentFilter matches, and onReceive runs the stored callback, if one is set, each
 * time a matching Intent arrives.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * New app messages are waiting on the server.
 */
class AppMessageBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.app.message"

        @JvmStatic
        fun createIntent(): Intent {
            return Intent(ACTION)
        }

        @JvmStatic
        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }
    }

    /**
     * Stays null until setOnReceiveListener is called, so broadcasts received before then have no
     * effect.
     */
    private var listener: (() -> Unit)? = null

    fun setOnReceiveListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        listener?.invoke()
    }
}
