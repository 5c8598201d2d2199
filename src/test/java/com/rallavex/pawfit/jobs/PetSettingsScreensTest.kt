package com.rallavex.pawfit.jobs

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.BasePetSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.PetSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.TemperatureSettingActivity
import com.rallavex.pawfit.service.MqttService
import localserver.AppJobTest
import localserver.TrackerBroker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 15 to 23: the pet settings hub as the pet profile opens it, and each setting from its row,
 * for a logged-in user's pet with its tracker; the tracker's answers come through the MQTT broker.
 */
class PetSettingsScreensTest : AppJobTest() {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var mqtt: ServiceController<MqttService>? = null

    @After
    fun stopMqtt() {
        mqtt?.destroy()
    }

    /** The pet's settings hub, opened as the pet profile opens it, once the splash has routed. */
    private fun hub(pet: PetRecord): PetSettingActivity {
        app.appStatus = AppStatus.NORMAL
        return open(PetSettingActivity::class.java, BasePetSettingActivity.createIntent(app, pet.pid))
    }

    /** The screen the row opens, opened with the intent the hub started. */
    private fun <A : Activity> tap(hub: Activity, row: Int, screen: Class<A>): A {
        idle(600) // the rows drop a click within 500 ms of the clock's start or of the last one
        hub.findViewById<View>(row).performClick()
        return open(screen, nextScreen(hub))
    }

    private fun tracker(identity: String) = server.trackerState(identity)

    /** The tracker's answer to the user, through the broker. */
    private fun answer(pet: PetRecord, msg: Int, vararg fields: Pair<String, Any>) {
        val json = (mapOf("MSG" to msg, "TRACKER" to pet.tid, "SEQ" to "s-${newId()}") + fields)
            .entries.joinToString(",", "{", "}") { (k, v) -> "\"$k\":" + if (v is String) "\"$v\"" else "$v" }
        TrackerBroker.publish(AppUser.getUser().id, json)
    }

    private fun rowText(screen: Activity, row: Int) = texts(screen.findViewById(row))

    @Test
    fun theHubListsThePetsSettings() {
        val pet = loggedInPet("t15")
        val hub = hub(pet)
        assertEquals(listOf("t15"), rowText(hub, R.id.ppiv_tracker))
        println(texts(hub.window.decorView))
    }

    @Test
    fun aTemperatureAlertChosenIsSentAndKeptOnceTheTrackerConfirms() {
        val pet = loggedInPet("t18")
        mqtt = TrackerBroker.connect(app)
        val screen = tap(hub(pet), R.id.ppiv_temperature_alert, TemperatureSettingActivity::class.java)
        screen.findViewById<View>(R.id.ppiv_upper_value).performClick()
        idle()
        (withText(ShadowDialog.getLatestDialog().window!!.decorView, "25")!!.parent as View).performClick()
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        settle { tracker("t18").containsKey("warningTemperature") }
        assertEquals(listOf("25", "0"), (tracker("t18")["warningTemperature"] as Map<*, *>).let { listOf(it["up"], it["low"]) })
        answer(pet, 16)
        settle { pet.upperTemp == 25 }
        assertEquals(listOf("25 ℃"), rowText(screen, R.id.ppiv_upper_value))
    }
}
