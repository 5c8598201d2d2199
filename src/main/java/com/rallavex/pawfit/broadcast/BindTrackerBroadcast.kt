/*
 * Carries a device-binding result from a sender to one in-app callback over an intent broadcast.
 * createIntent stores the response as a parcelable extra, and a receiver registered with
 * createIntentFilter reads it back in onReceive and forwards it only when it is present.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseBindingtResponse

/**
 * 绑定设备结果 接收广播
 */
class BindTrackerBroadcast : BroadcastReceiver() {

    /**
     * The action string ties createIntent to createIntentFilter; a receiver only hears intents built
     * with this same action.
     */
    companion object {
        private const val ACTION = "com.bind.tracker"
        private const val EXTRA_RESP = "resp"

        fun createIntent(resp: FireBaseBindingtResponse): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_RESP, resp)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    /**
     * Holds a single callback: each setCallback replaces the previous one, and passing null clears
     * it, so later broadcasts are read but dropped.
     */
    private var callback: ((resp: FireBaseBindingtResponse) -> Unit)? = null

    fun setCallback(callback: ((resp: FireBaseBindingtResponse) -> Unit)?) {
        this.callback = callback
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // An intent with this action but no resp extra yields null here, and the callback is then
        // skipped.
        val resp = intent.getParcelableExtra<FireBaseBindingtResponse>(EXTRA_RESP)
        if (resp != null) {
            "isSuccess = $resp"
            callback?.invoke(resp)
        }
    }

}
