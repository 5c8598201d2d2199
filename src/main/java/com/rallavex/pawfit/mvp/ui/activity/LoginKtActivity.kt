/*
 * Login screen that clears push notifications after the base setup, and leaves for the main screen
 * by starting the given intent.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

@StabilityInferred(parameters = 0)
class LoginKtActivity : BaseLoginKtActivity() {

    override fun openMainScreen(toMainIntent: Intent) {

        startActivity(toMainIntent)
        // Finishing keeps the login screen out of the back stack.
        finish()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        PushServiceFactory.getCloudPushService().clearNotifications()
    }
}
