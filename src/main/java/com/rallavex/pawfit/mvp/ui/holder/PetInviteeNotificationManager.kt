/*
 * Turns pet-share status messages into system notifications and remembers each distinct message so
 * that repeats are ignored and later clean-up is possible. onInvitee builds a text for four known
 * statuses and drops any other status. It then either posts a notification under a fresh request
 * id or records -1 when the message is not actionable. dismiss and cancelAll walk the same map,
 * cancel each stored id and empty it, and dismiss can also open the main screen and show each text
 * as a toast. The map is the only shared state: onInvitee adds to it, and only dismiss and
 * cancelAll remove from it.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.withImmutableFlag
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage
import com.rallavex.pawfit.mvp.model.jsonbean.UrlExtras
import com.rallavex.pawfit.mvp.ui.activity.BaseMainActivity
import com.rallavex.pawfit.mvp.ui.activity.NotificationHandlerActivity

class PetInviteeNotificationManager(private val context: Context) {

    // value is the shown notification id, or -1 when no notification was shown
    private val pendingInvitees = HashMap<PetShareInviteeMessage, Int?>()

    /**
     * The same id serves as the PendingIntent request code and as the notification id, so each
     * posted id gets its own one-shot intent to NotificationHandlerActivity, and a later notify
     * with that id replaces the notification.
     */
    private fun showNotification(text: String, id: Int) {
        val intent: PendingIntent = PendingIntent.getActivity(
            context,
            id,
            NotificationHandlerActivity.createIntent(context, NotificationHandlerActivity.TYPE_ALTERNATE),
            PendingIntent.FLAG_ONE_SHOT.withImmutableFlag()
        )

        val soundUri = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_NOTIFICATION
        )
        // Auto-cancel is off, so tapping leaves the notification in place; it goes away only
        // through the cancel calls in dismiss or cancelAll.
        val mBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "app_msg_channel")
                .setSmallIcon(R.drawable.ic_notification_icon).setContentTitle(getString2(R.string.app_name))
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setSound(soundUri)
                .setAutoCancel(false)
                .setContentIntent(intent)
        (context.getSystemService(
            "notification"
        ) as NotificationManager).notify(
            id,
            mBuilder.build()
        )
    }

    /**
     * Clears every entry without any toast or navigation, cancelling the stored notification ids;
     * entries stored as -1 are only removed from the map.
     */
    @Suppress("WeakerAccess", "unused")
    fun cancelAll() {
        val manager =
            context.getSystemService("notification") as NotificationManager
        run {
            // An explicit iterator lets entries be removed while walking the HashMap; removing
            // through the map itself inside the loop would throw ConcurrentModificationException.
            val iterator = pendingInvitees.iterator()
            while (iterator.hasNext()) {
                val action = iterator.next()
                val id = action.value
                if (id == null || id != -1) {
                    manager.cancel(id!!)
                }
                iterator.remove()
            }
        }
    }

    /**
     * Optionally navigates, then for each entry with a stored id shows its text as a toast and
     * cancels its notification, leaving the map empty.
     */
    fun dismiss(toProfile: Boolean) {
        val applicationContext = context.applicationContext

        val manager = context.getSystemService(
            "notification"
        ) as NotificationManager

        // This check runs before the loop empties the map, so navigation happens only when at
        // least one message was recorded.
        if (pendingInvitees.isNotEmpty() && toProfile) {
            applicationContext.startActivity(
                BaseMainActivity.createUrlIntent(
                    applicationContext,
                    UrlExtras.SharePetExtras("")
                )
            )
        }
        run {
            val iterator: MutableIterator<Map.Entry<PetShareInviteeMessage, Int?>> =
                pendingInvitees.iterator()
            while (iterator.hasNext()) {
                val action = iterator.next()
                val id: Int? = action.value
                if (id == null || id != -1) {
                    applicationContext.showToast(action.key.info)
                    manager.cancel(id!!)
                }
                iterator.remove()
            }
        }
    }

    /**
     * For example, status "ACCEPTED" with petName "Max" formats pet_share_accept_text with "Max",
     * while any other status, including null, returns without touching the map.
     */
    fun onInvitee(msg: PetShareMessage, petName: String) {
        val content: String = when (msg.status) {
            "ACCEPTED" -> String.format(
                getString2(R.string.pet_share_accept_text),
                petName
            )
            "REMOVED" -> String.format(
                getString2(R.string.pet_share_remove_text),
                petName
            )
            "REMOVED_TRACKER" -> String.format(
                getString2(R.string.pet_share_remove_tracker_text),
                petName
            )
            "ADDED_TRACKER" -> String.format(
                getString2(R.string.pet_share_add_tracker_text),
                petName
            )
            else -> return
        }
        // Equality ignores the formatted text, so a repeat with the same pet, user, time and
        // status but a different petName counts as a duplicate.
        val message = PetShareInviteeMessage(
            msg,
            content
        )
        // For a duplicate, only an actionable new message can change anything, and only when the
        // stored equal message was not actionable; otherwise the call does nothing.
        if (pendingInvitees.containsKey(message)) {
            if (!message.message.isActionable) {
                return
            }
            var invitee: PetShareInviteeMessage? = null
            // A linear scan is needed because HashMap offers no lookup that returns the stored key
            // instance.
            for (invitee1 in pendingInvitees.keys) {
                if (invitee1 == message) {
                    invitee = invitee1
                    break
                }
            }

            invitee?.let {
                if (!it.message.isActionable) {
                    // Removing before putting makes the new key object the one stored, since put
                    // on an equal existing key would keep the old key and replace only the value.
                    pendingInvitees.remove(invitee)
                    val id = getApp().nextRequestId()
                    pendingInvitees[message] = id
                    showNotification(
                        message.info,
                        id
                    )
                }
            }
            return
        }
        // Non-actionable messages are still recorded as -1, so later repeats are recognised and no
        // notification is posted for them.
        if (message.message.isActionable) {
            val id = getApp().nextRequestId()
            pendingInvitees[message] = id
            showNotification(
                message.info,
                id
            )
        } else {
            pendingInvitees[message] = -1
        }
    }

    /**
     * Map key whose identity is petId, userId, time and status; the text and any other message
     * fields play no part in equality or hashing.
     */
    class PetShareInviteeMessage(val message: PetShareMessage, val info: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (javaClass != other?.javaClass) {
                return false
            }
            val that = other as PetShareInviteeMessage
            if (message.petId != that.message.petId) {
                return false
            }
            if (message.userId != that.message.userId) {
                return false
            }
            if (message.time != that.message.time) {
                return false
            }
            return message.status == that.message.status
        }

        override fun hashCode(): Int {
            var result = message.petId.hashCode()
            result = 31 * result + message.userId.hashCode()
            result = result * 31 + message.time.hashCode()
            // A null status contributes 0, matching equals, where two null statuses compare equal.
            result = result * 31 + if (message.status != null) message.status.hashCode() else 0
            return result
        }

    }

}
