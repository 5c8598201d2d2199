/*
 * Acts on a notification tap without content of its own. The type extra picks which notification
 * manager on app to call, and the activity finishes within the same initContent call. createIntent
 * builds the launching intent, and its flags let it be started from a context that is not an
 * activity.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity

/**
 * Runs the action for the notification type passed in the intent and finishes right away.
 */
class NotificationHandlerActivity : BaseSimpleActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_empty
    }

    override fun initContent(savedInstanceState: Bundle?) {
        when (type) {
            TYPE_DEFAULT -> {
                app.petAgreeNotificationManager.openAndClear()
            }
            TYPE_ALTERNATE -> {
                app.petInviteeNotificationManager.dismiss(true)
            }
        }
        finish()
    }

    private val type by lazy {
        // A missing extra yields -1, which matches neither constant, so initContent only finishes.
        intent.getIntExtra(EXTRA_TYPE, -1)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 当返回键按下时，不再执行默认的 finish 操作。
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    companion object {

        const val TYPE_DEFAULT = 0
        const val TYPE_ALTERNATE = 1
        private const val EXTRA_TYPE = "Type"

        @JvmStatic
        fun createIntent(context: Context, type: Int): Intent {
            return Intent(context, NotificationHandlerActivity::class.java).apply {
                putExtra(EXTRA_TYPE, type)
                // NEW_TASK is required when the caller is not an activity. SINGLE_TOP with
                // CLEAR_TOP reuses an instance already on top of the task instead of stacking
                // another one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }

}
