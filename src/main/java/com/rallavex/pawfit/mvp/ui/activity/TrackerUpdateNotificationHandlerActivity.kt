package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity

/**
 * Target of the firmware-update notification: opens the device update screen of the pets it
 * names and finishes right away.
 */
class TrackerUpdateNotificationHandlerActivity : BaseSimpleActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_empty
    }

    override fun initContent(savedInstanceState: Bundle?) {
        val pids = intent.getLongArrayExtra(EXTRA_PIDS)
        // Without pets there is nothing to update.
        if (pids != null && pids.isNotEmpty()) {
            startActivity(BaseDeviceUpdateActivity.createIntent(this, pids))
        }
        finish()
    }

    companion object {
        private const val EXTRA_PIDS = "Pids"

        @JvmStatic
        fun createIntent(context: Context, pids: LongArray): Intent {
            return Intent(context, TrackerUpdateNotificationHandlerActivity::class.java).apply {
                putExtra(EXTRA_PIDS, pids)
                // Started from a notification, outside any activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}
