/*
 * Posts one system notification for each distinct pet-share agree message and remembers its
 * notification id, so the notifications can later be cancelled together or opened. addNotification
 * wraps the message so that duplicates are matched by pet and user, takes a new id from
 * getApp().nextRequestId(), records it in the map and shows the notification. openAndClear starts
 * PetShareEnsureActivity for each pending message and then cancels and forgets it.
 * clearNotifications only cancels and forgets. Both walk the same map, so after either call
 * isEmpty is true.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri

import androidx.core.app.NotificationCompat

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.withImmutableFlag
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage
import com.rallavex.pawfit.mvp.ui.activity.NotificationHandlerActivity
import com.rallavex.pawfit.mvp.ui.activity.PetShareEnsureActivity

class PetAgreeNotificationManager(
    private val ctx: Context,
) {

    /**
     * key:message
     *
     * value:notificationId
     */
    private val notifications = LinkedHashMap<PetShareAgreeMessage, Int>()

    /**
     * Gives a PetShareMessage an identity of petId plus userId only. Two messages for the same pet
     * and user count as one, even if their other fields differ.
     */
    class PetShareAgreeMessage(
        val message: PetShareMessage,
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (javaClass != other?.javaClass) {
                return false
            }
            other as PetShareAgreeMessage
            if (message.petId != other.message.petId) {
                return false
            }
            if (message.userId != other.message.userId) {
                return false
            }
            return true
        }

        // This matches equals. Only petId and userId are combined, with the usual multiplier of
        // 31, so equal keys land in the same hash bucket.
        override fun hashCode(): Int {
            var result = message.petId.hashCode()
            result = 31 * result + message.userId.hashCode()
            return result
        }
    }

    private fun showNotification(text: String, id: Int) {
        // The notification id is the request code, so each notification has its own one-shot
        // intent to the same handler.
        val contentIntent = PendingIntent.getActivity(
            ctx,
            id,
            NotificationHandlerActivity.createIntent(ctx, 0),
            PendingIntent.FLAG_ONE_SHOT.withImmutableFlag()
        )
        val sound: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // On API 26 and above, the "app_msg_channel" channel must already be registered, or the
        // system drops the notification. With auto-cancel off, tapping the notification does not
        // remove it by itself.
        val builder = NotificationCompat.Builder(
            ctx, "app_msg_channel"
        )
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(getString2(R.string.app_name))
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentText(text)
            .setSound(sound)
            .setAutoCancel(false)
            .setContentIntent(contentIntent)

        val notificationManager = ctx.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        val notification = builder.build()
        // Each message gets its own id, so this posts a new notification rather than replacing an
        // earlier one.
        notificationManager.notify(id, notification)
    }

    fun clearNotifications() {
        val notificationManager = ctx.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // Removing through the iterator allows entries to be deleted while looping without a
        // ConcurrentModificationException.
        val iterator = notifications.iterator()
        while (iterator.hasNext()) {
            val (_, value) = iterator.next()
            notificationManager.cancel(value)
            iterator.remove()
        }
    }

    val isEmpty: Boolean get() = notifications.isEmpty()

    fun openAndClear() {
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // why the intent comes from newTaskIntent.
        val applicationContext = ctx.applicationContext
        val notificationManager = ctx.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        val iterator = notifications.iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            applicationContext.startActivity(
                PetShareEnsureActivity.newTaskIntent(
                    applicationContext,
                    key.message
                )
            )
            notificationManager.cancel(value)
            iterator.remove()
        }
    }

    fun addNotification(msg: PetShareMessage, info: String) {
        val message = PetShareAgreeMessage(msg)
        // A repeat for a known pet and user is ignored. The existing notification keeps its old
        // text, and the new info is discarded.
        if (!notifications.containsKey(message)) {
            val id = getApp().nextRequestId()
            notifications[message] = id
            showNotification(info, id)
        }
    }
}
