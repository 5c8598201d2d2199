/*
 * Delivers a tracker power response to two kinds of receivers at once over an intent broadcast:
 * the listener objects in the listeners set, and one optional lambda set with setListener.
 * createIntent stores the response as a parcelable extra, and createIntentFilter matches the same
 * action. onReceive reads the extra and, only when it is present, calls every set member first and
 * the lambda last.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.broadcast.listener.OnQueryPowerResponseListener
import com.rallavex.pawfit.common.interfaces.Listeners
import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePowerResponse
import java.util.AbstractCollection
import java.util.HashSet

/**
 * 小机电量 接收广播
 */
class QueryPowerBroadcast : BroadcastReceiver(), Listeners<OnQueryPowerResponseListener> {

    companion object {
        private const val ACTION = "com.sendSignal.power"
        private const val EXTRA_RESP = "success"

        fun createIntent(resp:FireBasePowerResponse): Intent {
            return Intent(ACTION).also {
              it.putExtra(EXTRA_RESP,resp)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    private  var listener: ((FireBasePowerResponse) -> Unit)? = null

    /**
     * Because this is a HashSet, equal listeners are kept once and they are called in no fixed
     * order.
     */
    override val listeners: AbstractCollection<OnQueryPowerResponseListener> = HashSet()

    fun setListener(listener: (response: FireBasePowerResponse) -> Unit) {
        this.listener = listener
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
       // Here a missing extra gives null and the broadcast is skipped, rather than hitting a
       // non-null assertion.
       val resp=intent.getParcelableExtra<FireBasePowerResponse>(EXTRA_RESP)
        if (resp!=null){
            listeners.forEach {
                it.onResponse(resp)
            }
            listener?.invoke(resp)
        }
    }

}
