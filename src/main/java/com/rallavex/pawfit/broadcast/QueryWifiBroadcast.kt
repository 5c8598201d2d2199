/*
 * Passes a Wi-Fi-list response from a sender to one listener over an intent broadcast.
 * createIntent stores it as a parcelable extra, setListener installs the listener, and
 * clearListener removes it. After clearListener, broadcasts still reach onReceive but are dropped.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.mvp.model.jsonbean.FirebaseWifiEnsureResponse

/**
 * 小机WiFi列表 接收广播
 */
class QueryWifiBroadcast : BroadcastReceiver() {

    companion object {
        /**
         * ACTION is shared by createIntent and createIntentFilter, so both change together.
         */
        private const val ACTION = "com.sendSignal.wifi.list"
        private const val EXTRA_RESP = "success"

        fun createIntent(resp: FirebaseWifiEnsureResponse): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_RESP, resp)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    private var listener: ((FirebaseWifiEnsureResponse) -> Unit)? = null

    fun setListener(listener: (response: FirebaseWifiEnsureResponse) -> Unit) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // Expects the extra that createIntent always sets; an intent without it makes the non-null
        // assertion throw before the listener runs.
        listener?.invoke(intent.getParcelableExtra(EXTRA_RESP)!!)
    }

}
