/*
 * Delivers a notification id to one listener over an intent broadcast. createIntent stores the id
 * as an int extra, createIntentFilter matches the same action, and onReceive reads the id back for
 * the listener that setListener installs.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * 删除通知 接收广播，回调中传入收到的id（缺省为-1）
 */
class NotifyDeleteBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.notify.delete"
        private const val EXTRA_ID = "Id"

        fun createIntent(id:Int): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_ID,id)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    private var listener: ((id:Int) -> Unit)? = null

    fun setListener(listener: (id:Int) -> Unit) {
        this.listener = listener
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // A missing Id extra defaults to -1, which is the same value seen when createIntent was
        // given -1. The listener therefore cannot tell these two cases apart.
        val id=intent.getIntExtra(EXTRA_ID,-1)
        listener?.invoke(id)
    }

}
