/*
 * Opens the system notification settings page for this app's safety zone channel when a view is
 * clicked, and skips the launch when nothing can handle the intent.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.rallavex.base.ext.isAvailable
class SafetyZoneChannelClickListener(
    private val activity: PushNotificationActivity,
) : (View) -> Unit {
    override fun invoke(it: View) {
        val intent: Intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            .putExtra(
                Settings.EXTRA_CHANNEL_ID,
                "safety_zone_msg_channel"
            )
        if (intent.isAvailable) {
            activity.startActivity(intent)
        }
    }
}
