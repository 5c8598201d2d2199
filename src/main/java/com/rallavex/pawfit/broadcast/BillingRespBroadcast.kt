/*
 * Carries a single target string from sender to listener: createIntent puts it under the Target
 * extra on an Intent whose action the filter from blend matches, and onReceive unpacks it into a
 * Response and hands it to the one registered callback.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * A billing change of the tracker with this identity.
 */
class BillingRespBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.billing.resp"
        private const val EXTRA_TARGET = "Target"

        @JvmStatic
        fun createIntent(target: String): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_TARGET, target)
            }
        }

        @JvmStatic
        fun blend(): IntentFilter {
            return IntentFilter(ACTION)
        }
    }

    class Response(val target: String)

    /**
     * Holds a single listener; null clears it, and broadcasts then reach no one.
     */
    private var listener: ((Response) -> Unit)? = null

    fun setOnResponseListener(listener: ((Response) -> Unit)?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // A missing Target extra becomes an empty string, so listeners always get a non-null
        // target but cannot tell an absent extra from an empty one.
        val response = Response(
            intent.getStringExtra(EXTRA_TARGET) ?: ""
        )
        listener?.invoke(response)
    }
}
