/*
 * Registers the app's notification channels with the system NotificationManager on Android 8.0
 * (API 26) and later, and does nothing on older versions. createChannels deletes the in-app
 * channel id, then registers an alerts channel at high importance and a foreground-service channel
 * at low importance. The safety-zone channel is handled by a separate private helper that deletes
 * and then recreates it.
 */
package com.rallavex.pawfit.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getString2

object NotificationChannelCreator {

    const val IN_APP_MSG_CHANNEL = "in_app_msg_channel"
    const val APP_MSG_CHANNEL = "app_msg_channel"

    const val SAFETY_ZONE_MSG_CHANNEL = "safety_zone_msg_channel"
    const val SAFETY_ZONE_NUMBERED_CHANNEL = "1-safety_zone_msg_channel"
    const val APP_FOREGROUND_CHANNEL = "app_foreground"

    /**
     * 删除并重新创建安全区域通知渠道
     */
    private fun createSafetyZoneChannel() {
        // Channels exist only from API 26, so the whole body is skipped below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Deleting first makes the next create register the channel anew, since creating an
            // existing id only updates some fields such as its name.
            notificationManager.deleteNotificationChannel(SAFETY_ZONE_MSG_CHANNEL)
            val channelId = SAFETY_ZONE_MSG_CHANNEL
            val channelName: CharSequence = getString2(R.string.alert_safezone)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    fun createChannels() {
        //android sdk26以下并没有渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationManager =
                getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Only removes the in-app channel; nothing here recreates it.
            notificationManager.deleteNotificationChannel(IN_APP_MSG_CHANNEL)

            // High importance lets these alerts make sound and appear on screen.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    APP_MSG_CHANNEL, getString2(R.string.Pawfit_alerts), NotificationManager
                        .IMPORTANCE_HIGH
                )
            )

            // Low importance keeps the ongoing foreground-service notification silent.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    APP_FOREGROUND_CHANNEL, getString2(R.string.Foreground_services), NotificationManager
                        .IMPORTANCE_LOW
                )
            )
        }
    }
}
