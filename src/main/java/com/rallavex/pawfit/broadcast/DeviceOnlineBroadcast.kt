/*
 * Passes a device online-status response from a sender to one listener over an intent broadcast.
 * createIntent stores it as a parcelable extra, and createIntentFilter matches the same action.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseOnlineResponse

/**
 * 设备在线状态 接收广播
 */
class DeviceOnlineBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.device.online"
        private const val EXTRA_ONLINE = "online"

        fun createIntent(resp: FireBaseOnlineResponse): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_ONLINE,resp)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    /**
     * setListener replaces any earlier listener; until one is set, broadcasts are read but go
     * nowhere.
     */
    private  var listener: ((response: FireBaseOnlineResponse) -> Unit)? = null

    fun setListener(listener: (response: FireBaseOnlineResponse) -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // Expects the extra that createIntent always sets; an intent with no online extra makes
        // the non-null assertion throw instead of calling the listener.
        listener?.invoke(intent.getParcelableExtra(EXTRA_ONLINE)!!)
    }
}
