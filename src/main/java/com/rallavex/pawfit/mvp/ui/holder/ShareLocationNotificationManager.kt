/*
 * Tracks one notification id per host and friend pair, so that posting a new notification for a
 * pair first cancels the previous one. ShareId gives the pair value equality for use as a map key.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.app.NotificationManager
import android.content.Context
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg

class ShareLocationNotificationManager(private val ctx: Context) {


    private val notificationIds = HashMap<ShareId,Int>()

    fun getNotificationManager():NotificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun putNotificationId(msg: ShareLocationMsg, notificationId:Int){
        // Cancelling first ensures a pair never keeps two live notifications. The stored id is
        // then replaced.
        val id = cancelNotification(msg)
        notificationIds[id] = notificationId
    }
    fun cancelNotification(msg: ShareLocationMsg):ShareId{
        val id = ShareId(msg.hostId, msg.friendId)
        notificationIds[id]?.let { notificationId ->
            getNotificationManager().cancel(notificationId)
        }
        // The entry is removed even when no id was stored, so calling this is harmless for unknown
        // pairs.
        notificationIds.remove(id)
        return id
    }

    data class ShareId(val hostId:Long,val friendId:Long)
}
