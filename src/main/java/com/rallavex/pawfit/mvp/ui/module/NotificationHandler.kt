/*
 * Builds and posts system notifications for incoming messages and firmware updates. Message
 * records go through `sendMessageNotification`, which turns them into a `NotificationMessage`.
 * That message then flows into `postNotification`, which every message path shares.
 * `postNotification` picks a tap action, fills a high-priority builder with the default
 * notification sound and posts under the message's tag with id 0. A later post with the same tag
 * replaces the earlier one. The firmware path builds its own notification but follows the same
 * pattern, keyed per tracker.
 */
package com.rallavex.pawfit.mvp.ui.module

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.msgChannelId
import com.rallavex.pawfit.ext.withImmutableFlag
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.room.record.NotificationMessage
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.PopupPushActivity
import com.rallavex.pawfit.mvp.ui.activity.TrackerUpdateNotificationHandlerActivity

object NotificationHandler {

    /**
     * Silently drops the message when there is no signed-in user, when the type has no title, or
     * when the text cannot be built.
     */
    private fun sendMessageNotification(msg: MessageRecord, intent: Intent?) {
        val user = AppUser.currentUser() ?: return
        val title = MessageTemplates.getTitle(msg.msgTypeId) ?: return
        val content = try {
            MessageTemplates.buildNotificationText(msg.templateId, user, msg)
        } catch (e: Throwable) {
            // A failure in the template is logged and treated like a missing text, so one bad
            // message cannot crash the caller.
            AppLog.infoWithTag("sendNotification", AppLog.getStackTraceString(e))
            null
        } ?: return
        val notificationMessage = NotificationMessage(
            title,
            content,
            if (msg.receiveTime != 0L) msg.receiveTime else null,
            "${msg.pid}_${msg.msgTypeId}_${msg.receiveTime}",
            msg.msgChannelId
        )
        postNotification(notificationMessage, overIntent = intent)
    }

    fun postNotification(
        msg: NotificationMessage,
        toMessageCenter: Boolean = true,
        showDebug: Boolean = true,
        overIntent: Intent? = null
    ) {
        val contexRes = appContext
        // Posting stops when nobody is signed in. Because the checks run in this order,
        // `sendMessageNotification`'s own check is repeated here.
        AppUser.currentUser() ?: return
        // A missing tag becomes an empty string, so every untagged notification shares one slot
        // and each replaces the last.
        val id = msg.tag.orEmpty()
        val title = msg.title.orEmpty()
        val content = msg.content.orEmpty()
        // A caller-supplied intent wins over `toMessageCenter`. When neither applies, the
        // notification gets no tap action.
        val pendingIntent = when {
            overIntent != null -> {
                // The flag is added to the caller's own Intent object, not to a copy.
                overIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                PendingIntent.getActivity(
                    contexRes,
                    App.instance.nextPendingIntentCode(),
                    overIntent,
                    PendingIntent.FLAG_ONE_SHOT.withImmutableFlag()
                )
            }
            toMessageCenter -> {
                val intent = PopupPushActivity.createIntent(contexRes).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                // A fresh request code per notification gives each message-center notification
                // its own one-shot PendingIntent, even though they all open the same popup screen.
                PendingIntent.getActivity(
                    contexRes,
                    App.instance.nextPendingIntentCode(),
                    intent,
                    PendingIntent.FLAG_ONE_SHOT.withImmutableFlag()
                )
            }
            else -> {
                null
            }
        }
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Messages without their own channel fall back to the shared app channel, which is also
        // the one the firmware notification uses.
        val channelId = msg.channelId ?: "app_msg_channel"
        val builder = NotificationCompat.Builder(contexRes, channelId)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setWhen(msg.time ?: System.currentTimeMillis())
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(content)
            )
            .setAutoCancel(true)
            .setSound(soundUri)

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent)
        }

        val notification = builder.setPriority(NotificationCompat.PRIORITY_HIGH).build()

        val manager = contexRes.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id, 0, notification)

    }

    fun notifyMessage(msg: MessageRecord) {
        sendMessageNotification(msg, null)
    }

    fun notifyMessageWithIntent(msg: MessageRecord, intent: Intent? = null) {
        sendMessageNotification(msg, intent)
    }

    /**
     * `showDebug` keeps its default here, and only `toMessageCenter` and the override intent can
     * be chosen.
     */
    fun showNotificationMessage(msg: NotificationMessage, toMessageCenter: Boolean = true,overIntent: Intent? = null) {
        postNotification(msg, toMessageCenter,overIntent = overIntent)
    }

    /**
     * Tapping opens the tracker update screen for this one pet's pid. The text uses the pet's
     * name.
     */
    fun showFirmwareUpdateNotification(pet: PetRecord, version: String) {
        val contextRes = appContext

        val title = getString2(R.string.title_fireware_update_available)
        // The format string is filled only with the pet name.
        val content = String.format(getString2(R.string.content_fireware_update_available), pet.name)
        val notificationIntent = TrackerUpdateNotificationHandlerActivity.createIntent(contextRes, longArrayOf(pet.pid))
        val timestamp = System.currentTimeMillis()
        val contentIntent = PendingIntent.getActivity(
            contextRes,
            App.instance.nextPendingIntentCode(),
            notificationIntent,
            PendingIntent.FLAG_ONE_SHOT.withImmutableFlag()
        )

        // 使用系统自带声音
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(contextRes, "app_msg_channel")
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setWhen(timestamp)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setSound(uri)
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        val notification = builder.build()

        val notificationManager = contextRes.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Keyed by tracker id, so each tracker shows at most one update notice and a newer one
        // replaces it.
        notificationManager.notify("update-${pet.tid}", 0, notification)
    }
}
