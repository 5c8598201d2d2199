/*
 * Reports whether notifications can reach the user. It checks the app-wide switch first, then on
 * Android P and later the named channel group, then on Android O and later each listed channel.
 */
package com.rallavex.pawfit.common.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.rallavex.pawfit.App

/**
 * 通知相关的工具类
 */
object NotificationUtils {

    /**
     * 检查某些渠道的通知权限是否开启
     */
    fun areNotificationsEnabled(groupId: String?,vararg channelIds: String):Boolean{
        val context = App.context
        if (!NotificationManagerCompat.from(App.context).areNotificationsEnabled()){
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                val groups = notificationManager.notificationChannelGroups
                groups.forEach { channelGroup->
                    if (TextUtils.equals(channelGroup.id, groupId) && channelGroup.isBlocked){
                        return false
                    }
                }
            }
            channelIds.forEach {channelId->
                val channel = notificationManager.getNotificationChannel(channelId)
                // Every listed channel must be enabled, and one at IMPORTANCE_NONE makes the whole
                // check false. Below Android O only the app-wide switch counts.
                if(channel.importance == NotificationManager.IMPORTANCE_NONE){
                    return false
                }
            }
        }
        return true
    }
}
