package com.rallavex.pawfit.jobs

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.protocol.api.TrackApi
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.BasePetSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.AudioRecordActivity
import com.rallavex.pawfit.mvp.ui.activity.DeviceUpdateActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitVoiceActivity
import com.rallavex.pawfit.mvp.ui.activity.P3PressForIdActivity
import com.rallavex.pawfit.mvp.ui.activity.P3ShutdownOptionActivity
import com.rallavex.pawfit.mvp.ui.activity.PressForIdActivity
import com.rallavex.pawfit.mvp.ui.activity.ResetTrackerDataActivity
import com.rallavex.pawfit.mvp.ui.activity.PetProfileWifiSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.PetSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.WifiChooseLocationActivity
import com.rallavex.pawfit.mvp.ui.activity.TemperatureSettingActivity
import com.rallavex.pawfit.mvp.ui.fragment.P3UploadAudioFragment
import com.rallavex.pawfit.mvp.ui.fragment.UploadAudioFragment
import com.rallavex.pawfit.mvp.ui.view.ProfileSwitchItemView
import com.rallavex.pawfit.service.MqttService
import com.rallavex.pawfit.value.ConstValue
import java.io.File
import localserver.AppJobTest
import localserver.AwsStandIn
import localserver.LoopbackBroker
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit

/**
 * Jobs 15 to 22 and 28: the pet settings hub as the pet profile opens it, and each setting from its row,
 * for a logged-in user's pet with its tracker; the tracker's answers come through the MQTT broker.
 */
class PetSettingsScreensTest : AppJobTest() {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var mqtt: ServiceController<MqttService>? = null

    @After
    fun stopMqtt() {
        mqtt?.destroy()
    }

    /**
     * The pet's settings hub, opened as the pet profile opens it, once the splash has routed (the
     * app in its normal state, its map type resolved) and
     * the main screen has loaded the trackers' last state (their model, firmware, capabilities).
     */
    private fun hub(pet: PetRecord): PetSettingActivity {
        app.appStatus = AppStatus.NORMAL
        app.mapType = ConstValue.resolveMapType(app)
        ConstValue.setupMapPrivacy(app, "AMapSDk") // as App.onCreate does once the terms were agreed at an earlier start
        if (pet.hasTracker()) {
            server.trackerReport(pet.identity!!, mapOf("lat" to 31.2, "lng" to 121.4, "accuracy" to 10)) // its last fix
            app.trackDataRepository.refreshTrackers()
            settle { pet.trackerExtras != null }
        }
        return open(PetSettingActivity::class.java, BasePetSettingActivity.createIntent(app, pet.pid))
    }

    /** The screen the row opens, opened with the intent the hub started. */
    private fun <A : Activity> openRow(hub: Activity, row: Int, screen: Class<A>): A {
        tap(hub.findViewById(row))
        return open(screen, nextScreen(hub))
    }

    /** Flips a switch row as the user does (its switch area). */
    private fun flip(screen: Activity, row: Int) = tap(screen.findViewById<View>(row).findViewById(R.id.fl_switch))

    private fun tracker(identity: String) = server.trackerState(identity)

    /** The tracker's answer to the user, through the broker. */
    private fun answer(pet: PetRecord, msg: Int, vararg fields: Pair<String, Any>) {
        val json = (mapOf("MSG" to msg, "TRACKER" to pet.tid, "SEQ" to "s-${newId()}") + fields)
            .entries.joinToString(",", "{", "}") { (k, v) -> "\"$k\":" + if (v is String) "\"$v\"" else "$v" }
        LoopbackBroker.publish(AppUser.getUser().id, json)
    }

    /**
     * Until the app has taken its server's answers: none of its requests is left unanswered (seen
     * twice, the main looper run between). Where the app listens for the tracker only once its
     * server answered and the screen shows nothing new then (its loading stays up), the tracker
     * answers after this.
     */
    private fun serverAnswered() {
        val calls = koin.getAll<Retrofit>().map { (it.callFactory() as OkHttpClient).dispatcher }
        var quiet = 0
        settle { if (quiet < 2) quiet = if (calls.sumOf { it.runningCallsCount() } == 0) quiet + 1 else 0; quiet == 2 }
    }

    /** What the row shows besides its title. */
    private fun rowText(screen: Activity, row: Int) = screen.findViewById<View>(row).let { r -> texts(r) - r.findViewById<View>(R.id.tv_title)?.let { texts(it) }.orEmpty() }

    @Test
    fun theHubListsThePetsSettingsAndAPetWithoutTrackerHasNoneToChange() {
        val pet = loggedInPet("t15")
        server.trackerReport("t15", mapOf("version" to "2.1.0"))
        val hub = hub(pet)
        assertEquals(listOf("t15"), rowText(hub, R.id.ppiv_tracker))
        assertEquals(listOf("2.1.0"), rowText(hub, R.id.ppiv_device_update))
        assertEquals(listOf(hub.getString(R.string.title_pet_settings_content_not_selected)), rowText(hub, R.id.ppiv_wifi).take(1))
        assertEquals(listOf(hub.getString(R.string.title_pet_settings_content_zone, 0)), rowText(hub, R.id.ppiv_safe_zone))
        for (row in listOf(R.id.ppiv_save_mode, R.id.ppiv_temperature_alert, R.id.ppiv_pawfit_voice))
            assertEquals(View.VISIBLE, hub.findViewById<View>(row).visibility)
        for (row in listOf(R.id.ppiv_shutdown_option, R.id.ppiv_disconnection_rescue, R.id.ppiv_data_usage)) // P3 / debug builds only
            assertEquals(View.GONE, hub.findViewById<View>(row).visibility)

        // the press-for-ID row opens its recording step
        val pressForId = openRow(hub, R.id.ppiv_press_for_id_audio, PressForIdActivity::class.java)
        assertTrue(pressForId.supportFragmentManager.findFragmentById(R.id.fl_content) is UploadAudioFragment)
        assertTrue(pressForId.findViewById<View>(R.id.fl_content).isShown)

        // A pet without a tracker: its settings tell so, and open nothing.
        val alone = pet(AppUser.getUser(), "Tom")
        val tomsHub = hub(alone)
        tap(tomsHub.findViewById(R.id.ppiv_temperature_alert))
        assertEquals(tomsHub.getString(R.string.pet_without_tracker, "Tom"), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(tomsHub).nextStartedActivity)
    }

    @Test
    fun aTemperatureAlertChosenIsSentAndKeptOnceTheTrackerConfirms() {
        val pet = loggedInPet("t18")
        mqtt = LoopbackBroker.connect(app)
        val screen = openRow(hub(pet), R.id.ppiv_temperature_alert, TemperatureSettingActivity::class.java)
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

    @Test
    fun powerSavingSwitchedOnTheHubIsTheTrackersOnceItConfirms() {
        val pet = loggedInPet("t17")
        mqtt = LoopbackBroker.connect(app)
        val hub = hub(pet)
        flip(hub, R.id.ppiv_save_mode)
        settle { tracker("t17")["savingMode"] == "true" }
        answer(pet, 26, "isEnable" to true)
        settle { pet.tracker!!.isSavingMode }
        assertTrue(hub.findViewById<ProfileSwitchItemView>(R.id.ppiv_save_mode).getChecked())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** A P3 tracker's pet: the tracker reported its model. */
    private fun p3Pet(identity: String) = loggedInPet(identity).also { server.trackerReport(identity, mapOf("model" to "TR3")) }

    private fun confirm() {
        idle()
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive))
    }

    @Test
    fun theRemoteShutdownIsAllowedThenTheTrackerIsTurnedOff() {
        val pet = p3Pet("t20")
        server.trackerReport("t20", mapOf("online" to true))
        mqtt = LoopbackBroker.connect(app)
        val screen = openRow(hub(pet), R.id.ppiv_shutdown_option, P3ShutdownOptionActivity::class.java)
        tap(screen.findViewById<View>(R.id.spiv_shutdown_option).findViewById(R.id.sb_switch))
        confirm()
        settle { tracker("t20")["remoteShutdown"] == "true" }
        answer(pet, 24, "isEnable" to true)
        settle { screen.findViewById<View>(R.id.btn_shutdown).visibility == View.VISIBLE }
        assertEquals(listOf("Connected"), rowText(screen, R.id.tv_content_tracker_status))

        tap(screen.findViewById(R.id.btn_shutdown))
        confirm()
        settle { tracker("t20").containsKey("remoteShutdownRequest") }
        answer(pet, 23, "isSuccess" to true)
        answer(pet, 8, "isOnline" to false)
        settle { rowText(screen, R.id.tv_content_tracker_status) == listOf("Disconnected") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun disconnectionRescueSwitchedOnTheHubIsSavedOnceTheTrackerConfirms() {
        val pet = p3Pet("t21")
        mqtt = LoopbackBroker.connect(app)
        val hub = hub(pet)
        flip(hub, R.id.ppiv_disconnection_rescue)
        settle { tracker("t21")["networkOutageAlert"] == "true" }
        answer(pet, 22, "isSuccess" to true)
        settle { pet.tracker!!.networkOutageAlert }
        assertTrue(hub.findViewById<ProfileSwitchItemView>(R.id.ppiv_disconnection_rescue).getChecked())
        // a P3 tracker's press-for-ID row opens its own recording step
        val pressForId = openRow(hub, R.id.ppiv_press_for_id_audio, P3PressForIdActivity::class.java)
        assertTrue(pressForId.supportFragmentManager.findFragmentById(R.id.fl_content) is P3UploadAudioFragment)
    }

    @Test
    fun theTrackerTakesTheReleasedFirmwareAndTheUpdateEndsInSuccess() {
        val pet = loggedInPet("t19")
        server.trackerReport("t19", mapOf("version" to "1.0.9"))
        server.releaseFirmware("1.0.10", 4000)
        mqtt = LoopbackBroker.connect(app)
        val hub = hub(pet)
        assertEquals(listOf("1.0.9"), rowText(hub, R.id.ppiv_device_update))
        val screen = openRow(hub, R.id.ppiv_device_update, DeviceUpdateActivity::class.java)
        settle { screen.findViewById<View>(R.id.btn_update) != null }
        tap(screen.findViewById(R.id.btn_update))
        settle { tracker("t19").containsKey("powerRequest") }
        serverAnswered() // the app has its answer: it waits for the tracker's power
        answer(pet, 5, "power" to 80) // enough power: the upgrade is sent
        settle { tracker("t19").containsKey("fotaUpgrade") }
        assertEquals(mapOf("file" to "1.0.9-1.0.10.bin"), tracker("t19")["fotaUpgrade"])
        answer(pet, 11) // downloaded; it restarts with the new version, which the app asks for after 15 s
        server.trackerReport("t19", mapOf("version" to "1.0.10"))
        val end = System.currentTimeMillis() + 40_000 // more than settle waits
        while (screen.supportFragmentManager.findFragmentByTag("DeviceUpgradeSuccessDialog") == null) {
            check(System.currentTimeMillis() < end) { "no success shown" }
            idle()
            Thread.sleep(50)
        }
        assertTrue(texts(screen.window.decorView).any { it.endsWith("1.0.10") })
    }

    /**
     * The data-usage row (shown in debug builds only, with the data used) opens the restore of a
     * re-bound tracker's earlier settings, opened here with the intent the row builds: its Wi-Fi,
     * spoken ID prompt and temperature steps, to its end. The usage itself no release-build
     * screen shows, and no screen resets it.
     */
    @Test
    fun theDataUsageRowsScreenStepsThroughTheTrackersEarlierSettingsToItsEnd() {
        val pet = loggedInPet("t22")
        mqtt = LoopbackBroker.connect(app)
        hub(pet)
        val restore = Robolectric.buildActivity(ResetTrackerDataActivity::class.java, ResetTrackerDataActivity.createIntent(app, pet.pid)).setup()
        val screen = restore.get()
        val title = screen.findViewById<TextView>(R.id.tv_title)
        val titles = mutableListOf<String>()
        fun next() {
            titles += title.text.toString()
            tap(screen.findViewById(R.id.fl_next))
        }
        settle { title.text.isNotEmpty() }
        next() // no home Wi-Fi was kept
        settle { title.text.toString() != titles.last() }
        next() // the spoken ID prompt differs from the tracker's: it is updated first
        confirm()
        settle { tracker("t22").containsKey("powerRequest") }
        serverAnswered() // the app has its answer: it waits for the tracker's power
        answer(pet, 5, "power" to 80)
        settle { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.msg_start_update_audio) }
        assertEquals(pet.pid.toString(), (tracker("t22")["idAudio"] as Map<*, *>)["pet"]) // sent to the tracker
        tap(screen.findViewById(R.id.fl_next)) // it goes on while the tracker takes it
        settle { title.text.toString() != titles.last() }
        next() // the temperature alert as it was
        assertEquals(listOf("Home Wi-Fi", "Press-for-ID audio", "Temperature alert"), titles)
        assertTrue(screen.isFinishing)
        restore.destroy() // as Android does once it closed (its Wi-Fi step stops listening to the tracker)
    }

    /** A tap in the centre of a view that reads where it was drawn. */
    private fun touchCentre(view: View) {
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.width / 2f, view.height / 2f, 0))
    }

    /** The bucket of res/raw/awsconfiguration.json. */
    private val BUCKET = "pawfit-app-files"

    /**
     * Voice clips go to S3 (the recording screen asks for it outside the cn storage), here the
     * AWS stand-in, signed with the credentials of the AWS client the splash starts.
     */
    @Test
    fun aVoiceClipIsRecordedUploadedAndSentToTheTrackerAndAClipIsListedDownloadedPlayedAndDeleted() {
        screenOpenedBySplash() // the start gives the AWS client its identity (Cognito's, on the AWS stand-in)
        settle { runCatching { AWSMobileClient.getInstance().credentials }.isSuccess }
        val pet = loggedInPet("t28")
        server.trackerReport("t28", mapOf("pawfitVoice" to true))
        mqtt = LoopbackBroker.connect(app)
        val user = AppUser.getUser()
        val trackApi = koin.get<TrackApi>()
        // a clip the tracker holds, uploaded and sent as the recording screen does (from the user's other phone)
        val sent = File.createTempFile("clip", ".mp3").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val key = StoreConstant.audioMp3Path(pet.tid, 1)
        koin.get<TransferUtility>().upload(key, sent)
        settle { AwsStandIn.start().stored(BUCKET, key) != null }
        trackApi.transferPawfitAudio("1", "1", user.uid, user.sid, pet.tid, key, 1, "Come home", 3200).blockingFirst()
        val hub = hub(pet)
        tap(hub.findViewById(R.id.ppiv_pawfit_voice))
        val list = Robolectric.buildActivity(PawfitVoiceActivity::class.java, nextScreen(hub)).setup() // the user comes back to it
        val voices = list.get()
        settle { withText(voices.window.decorView, "Come home") != null }
        assertTrue(texts(voices.window.decorView).containsAll(listOf("Voices (1/5)", "Come home", "0:03", "9 voice uploads left")))

        // played: the clip opens on its screen, is downloaded and plays; the host's player is told its length
        val copy = StoreConstant.remoteAudioFile(pet.tid, 1)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.path), ShadowMediaPlayer.MediaInfo(3200, 0))
        tap(withText(voices.window.decorView, "Come home")!!.parent as View)
        val clipScreen = Robolectric.buildActivity(AudioRecordActivity::class.java, nextScreen(voices)).setup()
        val clip = clipScreen.get()
        touchCentre(clip.findViewById(R.id.v_audio_progress))
        settle { clip.findViewById<View>(R.id.iv_play_audio).visibility == View.GONE } // playing: its time runs
        assertArrayEquals(sent.readBytes(), copy.readBytes())
        assertEquals(View.VISIBLE, clip.findViewById<View>(R.id.tv_time_in_progress).visibility)
        clipScreen.pause().stop().destroy() // closed (it stops listening for the tracker's answers)
        list.pause().resume()

        val record = openRow(voices, R.id.iv_add, AudioRecordActivity::class.java)
        tap(record.findViewById(R.id.iv_record_center))
        tap(record.findViewById(R.id.iv_record_right))
        val name = ShadowDialog.getLatestDialog()
        name.findViewById<EditText>(R.id.et_nickname).setText("Dinner")
        tap(name.findViewById(R.id.btn_positive))
        settle { tracker("t28").containsKey("powerRequest") } // within the quota, the tracker is asked for its power first
        serverAnswered()
        answer(pet, 5, "power" to 80)
        settle { trackApi.listPawfitAudio("1", "1", user.uid, user.sid, pet.tid).blockingFirst().data!!.size == 2 }
        val dinner = trackApi.listPawfitAudio("1", "1", user.uid, user.sid, pet.tid).blockingFirst().data!!.first { it.name == "Dinner" }
        assertNotNull(AwsStandIn.start().stored(BUCKET, dinner.path)) // the recording is uploaded (empty: the recorder stand-in encodes nothing)
        serverAnswered() // the app waits for the tracker once its server kept the clip
        answer(pet, 13, "isSuccess" to true) // the tracker took it
        settle { record.isFinishing }
        list.pause().resume()
        settle { withText(voices.window.decorView, "Dinner") != null }

        (withText(voices.window.decorView, "Come home")!!.parent as View).performLongClick()
        idle()
        val delete = withText(ShadowDialog.getLatestDialog().window!!.decorView, "Delete")!!
        (delete.parent as ListView).performItemClick(delete, 0, 0)
        confirm()
        settle { withText(voices.window.decorView, "Come home") == null }
        assertEquals(listOf("Dinner"), trackApi.listPawfitAudio("1", "1", user.uid, user.sid, pet.tid).blockingFirst().data!!.map { it.name })
        assertTrue(texts(voices.window.decorView).contains("Voices (1/5)"))
    }

    @Test
    fun aHomeWifiChosenFromTheTrackersListIsKeptByTheTrackerOnceItConfirms() {
        val pet = loggedInPet("t16")
        server.trackerReport("t16", mapOf("wifiList" to listOf(mapOf("ssid" to "home", "mac" to "AA:BB:CC:DD:EE:FF", "rssi" to -40))))
        // the phone: location allowed and on, Wi-Fi on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.getSystemService(WifiManager::class.java).isWifiEnabled = true
        mqtt = LoopbackBroker.connect(app)
        val hub = hub(pet)
        val screen = openRow(hub, R.id.ppiv_wifi, PetProfileWifiSettingActivity::class.java)
        tap(screen.findViewById(R.id.sb_switch))
        answer(pet, 12, "isSuccess" to true, "currentPage" to 1, "totalPage" to 1) // the tracker's scan is ready
        val scanned = screen.findViewById<RecyclerView>(R.id.rv_wifi_list) // (the screen's "Home Wi-Fi" title holds the word too)
        settle { withText(scanned, "home") != null }
        tap(withText(scanned, "home")!!.parent as View)
        // its location: the picker starts from the pet's position, which the user confirms
        val pick = shadowOf(screen).peekNextStartedActivityForResult().intent
        val picker = open(WifiChooseLocationActivity::class.java, pick)
        assertTrue(texts(picker.window.decorView).contains("home"))
        tap(picker.findViewById(R.id.tv_comfirm))
        assertTrue(picker.isFinishing)
        shadowOf(screen).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        tap(screen.findViewById(R.id.tv_save))
        settle { tracker("t16").containsKey("wifis") }
        assertEquals(mapOf("data.action" to "SET", "data.wifis[0][mac]" to "AA:BB:CC:DD:EE:FF", "data.wifis[0][ssid]" to "home",
            "data.wifis[0][latitude]" to "31.2", "data.wifis[0][longitude]" to "121.4"), tracker("t16")["wifis"])
        serverAnswered() // the app waits for the tracker once its server has the list
        answer(pet, 17, "isSuccess" to true) // the tracker took the list
        settle { screen.isFinishing }
        // back on pet settings the Wi-Fi row counts it at once, and the screen opened again lists it as selected
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub)
        assertEquals(listOf("1"), rowText(hub, R.id.ppiv_wifi).take(1))
        assertEquals(listOf("home"), texts(openRow(hub, R.id.ppiv_wifi, PetProfileWifiSettingActivity::class.java).findViewById(R.id.rv_selected_wifi)))
        // the server keeps the Wi-Fi the tracker took on the pet: the app reads it with the pets at the next login, the Wi-Fi row counts it
        shadowOf(app).clearNextStartedActivities() // the picker's starts, so that the splash's own screen comes next
        logInToMain(AppUser.getUser())
        val again = AppUser.getUser().pets.single()
        assertEquals(listOf("home"), again.homeWifis.map { it.ssid })
        assertEquals(listOf("1"), rowText(hub(again), R.id.ppiv_wifi).take(1))
    }
}
