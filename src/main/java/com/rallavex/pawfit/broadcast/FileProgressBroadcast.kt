/*
 * Passes a file-transfer progress response from a sender to one listener over an intent broadcast.
 * createIntent stores it as a parcelable extra, and createIntentFilter matches the same action.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.pawfit.mvp.model.jsonbean.FileProgressResponse

/**
 * 文件传输 接收进度广播
 */
class FileProgressBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.file.progress"
        private const val EXTRA_PROGRESS = "progress"

        fun createIntent(resp:FileProgressResponse): Intent {
            return Intent(ACTION).also {
              it.putExtra(EXTRA_PROGRESS,resp)
            }
        }

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }

    }

    /**
     * setListener replaces any earlier listener; until one is set, progress broadcasts are read
     * but dropped.
     */
    private  var listener: ((response: FileProgressResponse) -> Unit)? = null

    fun setListener(listener: (response: FileProgressResponse) -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
       // Expects the extra that createIntent always sets; without the progress extra, the non-null
       // assertion throws before the listener runs.
       listener?.invoke(intent.getParcelableExtra(EXTRA_PROGRESS)!!)
    }
}
