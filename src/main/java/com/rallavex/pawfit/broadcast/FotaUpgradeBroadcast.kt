/*
 * Passes a firmware-upgrade response from a sender to one listener over an intent broadcast.
 * createIntent stores the whole response object under the key "success", and createIntentFilter
 * matches the same action.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseUpgradeResponse

/**
 * 固件升级结果 接收广播
 */
class FotaUpgradeBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.fota.upgrade"
        private const val EXTRA_RESP = "success"

        fun createIntent(resp:FireBaseUpgradeResponse): Intent {
            return Intent(ACTION).also {
              it.putExtra(EXTRA_RESP,resp)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    /**
     * setListener replaces any earlier listener; while it is null, broadcasts are read but
     * dropped.
     */
    private  var listener: ((FireBaseUpgradeResponse) -> Unit)? = null

    fun setListener(listener: (response: FireBaseUpgradeResponse) -> Unit) {
        this.listener = listener
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
       // Expects the extra that createIntent always sets; an intent missing it makes the non-null
       // assertion throw instead of calling the listener.
       listener?.invoke(intent.getParcelableExtra(EXTRA_RESP)!!)
    }
}
