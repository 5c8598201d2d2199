/*
 * Companion entry points that build an Intent from a context and device id, and read a string–int
 * pair back from an Intent.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import com.rallavex.base.ext.notImplement

class SubscriptionOptionsActivity {
    companion object {
        @JvmStatic
        fun intBuild(context: Context, deviceId: String): Intent = notImplement()

        @JvmStatic
        fun parseIntent(intent: Intent?): Pair<String, Int>? = notImplement()
    }
}
