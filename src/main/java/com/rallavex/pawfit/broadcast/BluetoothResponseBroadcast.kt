/*
 * Fans a Bluetooth response out to every listener in a set over an intent broadcast. createIntent
 * stores the response as a parcelable extra, and getIntentFilter matches the same action. Both are
 * JvmStatic, so Java callers reach them without going through Companion. onReceive reads the
 * response back and, only when it is present, hands it to each listener.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.broadcast.listener.OnBluetoothResponseListener
import com.rallavex.pawfit.common.interfaces.Listeners
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothResponse
import java.util.AbstractCollection
import java.util.HashSet

/**
 * 蓝牙的情况
 */
class BluetoothResponseBroadcast : BroadcastReceiver(), Listeners<OnBluetoothResponseListener> {

    companion object {
        private const val ACTION = "com.bluetooth.resp"
        private const val EXTRA_KEY = "BluetoothResponse"

        @JvmStatic
        fun createIntent(resp: BluetoothResponse): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_KEY, resp)
            }
        }

        @JvmStatic
        fun getIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }


    /**
     * Because this is a HashSet, a listener equal to one already held is kept only once, and the
     * order of calls in onReceive is not fixed.
     */
    override val listeners: AbstractCollection<OnBluetoothResponseListener> = HashSet()

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        val resp = intent.getParcelableExtra<BluetoothResponse>(EXTRA_KEY)
        if (resp != null) {
            listeners.forEach {
                it.onResponse(resp)
            }
        }
    }

}
