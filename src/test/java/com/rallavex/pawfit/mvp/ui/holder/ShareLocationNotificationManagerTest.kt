/*
 * Posts real notifications on the system NotificationManager that ShareLocationNotificationManager
 * exposes, then records each id against its ShareLocationMsg with putNotificationId. Recording a
 * second id for the same host and friend pair cancels the first, even when the message id differs.
 * cancelNotification cancels the notification recorded for the message's pair.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A location share keeps one notification per host and friend: a newer one replaces the older. */
@RunWith(RobolectricTestRunner::class)
class ShareLocationNotificationManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = ShareLocationNotificationManager(context)
    private val system = manager.getNotificationManager()

    private fun post(id: Int, msg: ShareLocationMsg) {
        // Since API 26 a notification needs an existing channel; creating one with the same id
        // again only updates it.
        system.createNotificationChannel(NotificationChannel("share", "share", NotificationManager.IMPORTANCE_DEFAULT))
        system.notify(id, Notification.Builder(context, "share").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        manager.putNotificationId(msg, id)
    }

    @Test
    fun aNewNotificationOfTheSamePairCancelsTheOldOneAndCancelRemovesIt() {
        post(1, ShareLocationMsg(hostId = 10, friendId = 20))
        post(2, ShareLocationMsg(hostId = 10, friendId = 21))
        // Same host 10 and friend 20 as id 1, with a different message id, so pairs match on host
        // and friend alone and id 1 is cancelled.
        post(3, ShareLocationMsg(id = 99, hostId = 10, friendId = 20))
        // Id 2 survives because friend 21 makes it a different pair.
        assertEquals(setOf(2, 3), system.activeNotifications.map { it.id }.toSet())
        // A newly built message finds id 2 through its pair alone.
        manager.cancelNotification(ShareLocationMsg(hostId = 10, friendId = 21))
        assertEquals(setOf(3), system.activeNotifications.map { it.id }.toSet())
    }
}
