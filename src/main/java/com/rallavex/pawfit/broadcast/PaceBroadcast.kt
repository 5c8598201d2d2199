/*
 * Passes a pace-setting response from a sender to one listener over an intent broadcast.
 * createIntent stores it as a parcelable extra, and createIntentFilter matches the same action.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePaceResponse

/**
 * 跑动设置 接收广播
 */
class PaceBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.pace.setting"
        private const val EXTRA_RESP = "resp"

        fun createIntent(resp: FireBasePaceResponse): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_RESP, resp)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    /**
     * setListener replaces any earlier listener; until one is set, broadcasts are read but
     * dropped.
     */
    private var listener: ((resp: FireBasePaceResponse) -> Unit)? = null

    fun setListener(listener: (resp: FireBasePaceResponse) -> Unit) {
        this.listener = listener
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
       // Expects the extra that createIntent always sets; without it, the non-null assertion
       // throws before the listener runs.
       listener?.invoke(intent.getParcelableExtra(EXTRA_RESP)!!)
    }

}
