package com.rallavex.pawfit.service

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.MessageCenterActivity
import com.rallavex.pawfit.mvp.ui.activity.PopupPushActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import localserver.LoopbackBroker
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A tracker's pushes reach the app through a broker on loopback: MqttService, started as the app
 * starts it, subscribes to /topic/{uid} on the stored MqttHost, and FirebaseMessageProxy applies a
 * location and a power report to the pet's tracker and stores and notifies a safe-zone exit once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, qualifiers = "zh-rCN")
class MqttServiceBrokerTest {
    companion object {
        private val mqttHost = LoopbackBroker.host
        private val server = LocalServer(0, mqttHost).start()
            .also { System.setProperty("pawfit.server", it.baseUrl()) }

        @JvmStatic
        @BeforeClass
        fun stopEarlierKoin() = stopKoin()

        @JvmStatic
        @AfterClass
        fun stopServers() = server.stop()
    }

    private val userId = 7001L
    private val tid = 9001L

    @After
    fun stopApp() {
        AppUser.setCurrentUser(null)
        stopKoin()
    }

    @Test
    fun trackerMessagesThroughBrokerUpdateTrackerStoreAndNotify() {
        val app = RuntimeEnvironment.getApplication() as App
        val pet = PetRecord().apply {
            pid = 5L; name = "Mimi"; tracker = TrackerRecord().apply { tid = this@MqttServiceBrokerTest.tid }
        }
        val user = UserRecord().apply { id = userId; uid = "7001"; sid = "42"; sessionId = 42L; pets = listOf(pet) }
        AppUser.setCurrentUser(user)
        val controller = LoopbackBroker.connect(app)
        // The ping the service publishes to its own topic comes back and fires the receiver.
        var pinged = false
        MqttService.getInstance()!!.send(object : MqttService.OnSendByteReceiver() {
            override fun onSend() { pinged = true }
        })
        waitUntil { pinged }

        // A location no newer than the tracker's last is dropped; messages arrive in order, so the
        // power report handled last shows the older location was handled too.
        publish("""{"MSG":2,"TRACKER":$tid,"SEQ":"s-1","lat":22.5,"lng":114.0,"accuracy":8,"time":1000}""")
        publish("""{"MSG":2,"TRACKER":$tid,"SEQ":"s-2","lat":30.0,"lng":120.0,"accuracy":8,"time":900}""")
        publish("""{"MSG":5,"TRACKER":$tid,"SEQ":"s-3","power":12,"signal":"3","network":"1"}""")
        waitUntil { pet.tracker.trackerExtras?.power == 12 }
        val extras = pet.tracker.trackerExtras
        assertEquals(3, extras.signal)
        assertTrue(extras.isOnline)
        assertEquals(22.5, extras.latitude, 0.0)
        assertEquals(1000L, extras.utcDateSecond)

        publish("""{"MSG":7,"TRACKER":$tid,"SEQ":"s-4","isOut":true,"zoneId":3,"zoneName":"Home"}""")
        // The record is stored on an IO thread; Room refuses queries on the main thread.
        val messageDao = GlobalContext.get().koin.get<AppDatabase>().messageDao
        val stored = { runBlocking(Dispatchers.IO) { messageDao.queryLatestMessage(userId, pet.pid, 202L) } }
        waitUntil { stored() != null }
        assertEquals(401L, stored().templateId)
        // The notification is tagged pid_msgTypeId_receiveTime of the stored record.
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, manager.allNotifications.size)
        val notification = manager.getNotification("5_202_${stored().receiveTime}", 0)
        assertEquals(app.getString(R.string.alert_safezone), notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        val text = notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString() // the zone and the time since the exit
        assertTrue(text, Regex("${pet.name} left the safe zone Home \\d+ (seconds|minutes|hours|days)").matches(text))
        // Tapped while the app runs (as its splash leaves it), it opens the message centre, which lists the exit's group.
        app.appStatus = AppStatus.NORMAL
        val popup = Robolectric.buildActivity(PopupPushActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        val centre = Robolectric.buildActivity(MessageCenterActivity::class.java, shadowOf(popup).nextStartedActivity).setup().get()
        waitUntil { centre.findViewById<RecyclerView>(R.id.rv_message).adapter!!.itemCount == 1 }

        // The same sequence again (the message by MQTT and by push) is dropped.
        publish("""{"MSG":7,"TRACKER":$tid,"SEQ":"s-4","isOut":false,"zoneId":3,"zoneName":"Home"}""")
        publish("""{"MSG":5,"TRACKER":$tid,"SEQ":"s-5","power":50}""")
        waitUntil { extras.power == 50 }
        assertEquals(1, manager.allNotifications.size)

        // A low temperature arrives in Celsius and is notified in the user's unit.
        user.userSettingRecord.temperatureUnit = "FAHRENHEIT"
        publish("""{"MSG":4,"TRACKER":$tid,"SEQ":"s-6","isTemperature":true,"value":5}""")
        waitUntil { manager.allNotifications.size == 2 }
        val temperature = manager.allNotifications.map { it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString() }
        assertTrue(temperature.toString(), temperature.any { it.startsWith("Low temperature around Mimi: 41 ℉ ") })

        controller.destroy()
    }

    private fun publish(json: String) = LoopbackBroker.publish(userId, json)

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000 // the first connect may wait on a busy machine
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
