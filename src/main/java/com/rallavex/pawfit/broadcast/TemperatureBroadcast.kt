/*
 * Passes a TemperatureAckResponse from sender to receiver over one broadcast action: createIntent
 * packs it as a parcelable extra, createIntentFilter matches that action when registering, and
 * onReceive unpacks it for the listener stored by setListener.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.mvp.model.jsonbean.TemperatureAckResponse

class TemperatureBroadcast : BroadcastReceiver() {

    companion object {
        private const val settingAction = "com.temperature.setting"
        private const val respExtra = "resp"

        fun createIntent(resp: TemperatureAckResponse): Intent {
            return Intent(settingAction).apply {
                putExtra(respExtra, resp)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(settingAction)
        }
        
    }

    /**
     * Only one listener is held; a later setListener replaces it, and broadcasts received before
     * any is set are dropped.
     */
    private var listener: ((TemperatureAckResponse) -> Unit)? = null

    fun setListener(listener: (TemperatureAckResponse) -> Unit) {
        this.listener = listener
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        listener?.invoke(intent.getParcelableExtra(respExtra)!!)
    }
}
