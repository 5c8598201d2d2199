/*
 * Reports a tracker's Wi-Fi binding outcome to one listener over an intent broadcast. createIntent
 * packs the tracker id and a flag, and onReceive reduces the two to one success value before
 * calling the listener that setListener installs and clearListener removes.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * 绑定WiFi结果 接收广播
 */
class BindWifiBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.bind.wifi"
        private const val EXTRA_WIFI_RESP = "WifiResp"
        private const val EXTRA_TRACKER_ID = "TrackerId"

        fun createIntent(tid: Long, success: Boolean): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_TRACKER_ID, tid)
                it.putExtra(EXTRA_WIFI_RESP, success)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    private var listener: ((tid: Long, success: Boolean) -> Unit)? = null

    fun setListener(listener: (tid: Long, success: Boolean) -> Unit) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null)
            return
        val isWifi = intent.getBooleanExtra(EXTRA_WIFI_RESP, false)
        val tid=intent.getLongExtra(EXTRA_TRACKER_ID,-1)
        // Success needs both a real id and a true flag: an intent with WifiResp true but no
        // TrackerId gives tid -1 and success false, and the listener still receives -1 as the id.
        val success = tid != -1L && isWifi
        listener?.invoke(tid,success)
    }

}
