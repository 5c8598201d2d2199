package com.rallavex.pawfit.jobs

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.app.NotificationCompat
import com.rallavex.imap.DeviceLocation
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMarker
import com.rallavex.imap.SphericalUtil
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.lastBluetoothScanTime
import com.rallavex.pawfit.mvp.mixmap.MixMapFragment
import com.rallavex.pawfit.mvp.model.protocol.api.PaymentApi
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitVoiceActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.SubscriptionExpiredDialog
import com.rallavex.pawfit.mvp.ui.fragment.BaseMainMapFragment
import com.rallavex.pawfit.mvp.ui.view.AudioPlayerDialog
import com.rallavex.pawfit.mvp.ui.view.BottomOpenMapWithAddressDialog
import com.rallavex.pawfit.mvp.ui.view.BottomWhyGpsInaccurateDialog
import com.rallavex.pawfit.mvp.ui.view.DarkUtils
import com.rallavex.pawfit.mvp.ui.view.functionbutton.AudioSwitch
import com.rallavex.pawfit.service.LiveTrackDeviceLocationService
import com.rallavex.pawfit.service.MqttService
import com.rallavex.pawfit.value.installAmap
import localserver.AppJobTest
import localserver.LoopbackBroker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 24-27, 29 and 30 from the main screen's map tab, reached as a pet owner reaches it
 * (Splash -> Login -> Main): the pet's marker and card, the card's switches, its location bar and
 * the help it offers. The tracker's answers come through the MQTT broker, as the tracker sends them;
 * its Bluetooth advertising reaches the phone's Bluetooth (Robolectric's) as the system reports a found device.
 */
class MapTabScreensTest : AppJobTest() {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var main: MainActivity
    private lateinit var tab: BaseMainMapFragment
    private val card get() = tab.selectPetHolder

    /** A pet owner whose pet's tracker is online and reported [tracker]. */
    private fun owner(identity: String, vararg tracker: Map<String, Any>): UserRecord = petOwner(identity).also {
        server.trackerReport(identity, mapOf("online" to true))
        tracker.forEach { server.trackerReport(identity, it) }
    }

    /** The owner starts the app and logs in (Splash -> Login -> Main); Main's map tab shows the pet's card. */
    private fun openMapTab(owner: UserRecord): PetRecord {
        main = logInToMain(owner)
        tab = main.supportFragmentManager.fragments.filterIsInstance<BaseMainMapFragment>().single()
        settle { "Rex" in texts(card.rvPetInfoCard) }
        return AppUser.getCurrentUser()!!.pets.single()
    }

    private fun mapTab(identity: String, vararg tracker: Map<String, Any>) = openMapTab(owner(identity, *tracker))

    /** The phone's Bluetooth is on, and the app may scan with it and locate. */
    private fun phoneBluetoothOn(): BluetoothAdapter {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        return BluetoothAdapter.getDefaultAdapter().also { shadowOf(it).setEnabled(true) }
    }

    private var push: ServiceController<MqttService>? = null

    @After
    fun stopPushes() {
        push?.destroy() // the service keeps its connection in a static: the next test's user connects anew
    }

    /** The push connection is up, on the broker the tracker sends through. */
    private fun pushesReachTheApp() {
        generateSequence { shadowOf(app).nextStartedService }.count() // the services Main started so far
        push = LoopbackBroker.connect(app)
    }

    private var seq = 0

    /** What the pet's tracker sends through the broker. */
    private fun trackerSends(pet: PetRecord, msg: Int, fields: String) =
        LoopbackBroker.publish(AppUser.getCurrentUser()!!.id, """{"MSG":$msg,"TRACKER":${pet.tid},"SEQ":"${pet.tid}-${++seq}",$fields}""")

    private fun command(identity: String, name: String) = server.trackerState(identity)[name] as Map<*, *>?

    /** The markers on the tab's map. */
    private fun markers() = tab.childFragmentManager.fragments.filterIsInstance<MixMapFragment>().single()
        .mixMap.mockMapView.getOverlays().filterIsInstance<IMarker>()

    private fun markerAt(at: ILatLng) = markers().firstOrNull { SphericalUtil.computeDistanceBetween(it.position, at) < 1.0 }

    @Test
    fun thePetIsShownWhereItsTrackerIsAndMovesWithItsPush() {
        val pet = mapTab("map24", mapOf("lat" to 31.2304, "lng" to 121.4737, "accuracy" to 5))
        settle { markerAt(ILatLng(31.2304, 121.4737)) != null }
        val marker = markerAt(ILatLng(31.2304, 121.4737))!!
        val ages = listOf(app.getString(R.string.intervals_in_5_second)) + (6..59).map { app.resources.getQuantityString(R.plurals.intervals_in_1_min, it, it) }
        assertTrue(texts(card.rvPetInfoCard).toString(), texts(card.rvPetInfoCard).any { it in ages }) // reported seconds ago
        pushesReachTheApp()

        tap(card.ivIconPosition)
        settle { command("map24", "locationRequest") != null }
        trackerSends(pet, 2, """"lat":31.25,"lng":121.5,"accuracy":8,"time":${System.currentTimeMillis() / 1000}""")
        settle { SphericalUtil.computeDistanceBetween(marker.position, ILatLng(31.25, 121.5)) < 1.0 }
    }

    @Test
    fun theMapSwitchPanelHasTheDarkBackgroundFromADarkStart() {
        app.darkUtils.setThemeMode(DarkUtils.MODE_DARK)
        mapTab("map59")
        val panel = main.findViewById<View>(R.id.cl_switch_map)
        assertEquals(app.darkUtils.getBackgroundColor(), (panel.background as? ColorDrawable)?.color)
    }

    @Test
    fun liveTrackingRunsFromTheTrackersAnswerWithItsNotificationAndStops() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val pet = mapTab("map25")
        pushesReachTheApp()
        val gps = card.fabs.binding.fsLiveTracker

        tap(gps)
        settle { command("map25", "liveTrack")?.get("gps") == "true" }
        settle { gps.getStatus() == 8 } // pending
        trackerSends(pet, 104, """"mode":"Live"""")
        settle { gps.getStatus() == 4 }
        val service = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == LiveTrackDeviceLocationService::class.java.name }
        val running = Robolectric.buildService(LiveTrackDeviceLocationService::class.java, service).create().startCommand(0, 1).get()
        val text = shadowOf(running).lastForegroundNotification.extras.getString(NotificationCompat.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Rex")) // the pet tracked and its time left

        tap(gps)
        settle { command("map25", "liveTrackStop")?.get("gps") == "true" }
    }

    @Test
    fun aTrackerInBluetoothRangeRedrawsThePetWhereThePhoneIs() {
        val bluetooth = phoneBluetoothOn()
        // the tracker went offline a kilometre north of the phone
        mapTab("map26", mapOf("online" to false, "model" to "TR3"), mapOf("lat" to 31.24, "lng" to 121.4737, "accuracy" to 5))
        settle { markerAt(ILatLng(31.24, 121.4737)) != null }
        val marker = markerAt(ILatLng(31.24, 121.4737))!!
        app.lastDeviceLocation = DeviceLocation(31.2304, 121.4737, 5f) // the phone's own fix

        settle { app.keepBleScanner.isScanAvailable && bluetooth.isDiscovering } // the app scans while it is in front
        val tracker = bluetooth.getRemoteDevice("00:11:22:33:44:26").also { shadowOf(it).setName("Pawfit-map26") }
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tracker))
        settle { SphericalUtil.computeDistanceBetween(marker.position, ILatLng(31.2304, 121.4737)) < 1.0 }
        settle { app.getString(R.string.text_locate_near_by) in texts(card.vPetLocation) }
    }

    @Test
    fun anOlderTrackerThatLocatesOverBluetoothGetsThePhonesFixWhenThePhoneFindsIt() {
        val bluetooth = phoneBluetoothOn()
        // online, with its own fix (not one over Bluetooth), and able to be located over Bluetooth
        mapTab("map26b", mapOf("model" to "TR2", "bluetooth" to true),
            mapOf("lat" to 31.24, "lng" to 121.4737, "accuracy" to 5, "time" to System.currentTimeMillis() - 60_000))
        app.lastDeviceLocation = DeviceLocation(31.2304, 121.4737, 5f) // the phone's own fix
        settle { app.keepBleScanner.isScanAvailable && bluetooth.isDiscovering }
        val tracker = bluetooth.getRemoteDevice("00:11:22:33:44:27").also { shadowOf(it).setName("Pawfit2-map26b") }
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tracker))
        settle { AppUser.getCurrentUser()!!.pets.single().lastBluetoothScanTime() > 0 } // the app notes it in range
        settle { (server.trackerState("map26b")["location"] as Map<*, *>)["lat"] == "31.2304" } // and sends the phone's fix
    }

    @Test
    fun lightAndSpeakerArePendingUntilTheTrackerTurnsThemOnAndVoiceOffersThePetsVoices() {
        val pet = mapTab("map27")
        pushesReachTheApp()
        val light = card.fabs.binding.fsLight
        val speaker = card.fabs.binding.fsSpeaker

        tap(light)
        settle { command("map27", "liveTrack")?.get("light") == "true" && light.getStatus() == 8 }
        trackerSends(pet, 102, """"isOn":true""")
        settle { light.getStatus() == 4 }

        tap(speaker)
        settle { command("map27", "liveTrack")?.get("speaker") == "true" && speaker.getStatus() == 8 }
        trackerSends(pet, 103, """"type":"StartDefault"""")
        settle { speaker.getStatus() == 4 }

        tap(card.fabs.binding.fsVoice) // the pet has no voice yet: the dialog offers to record one
        val voices = ShadowDialog.getLatestDialog() as AudioPlayerDialog
        tap(voices.binding.afb.switches[0].binding.ivIcon)
        val record = nextScreen(main)
        assertEquals(listOf(PawfitVoiceActivity::class.java.name, true), listOf(record.component?.className, record.getBooleanExtra("FromMap", false)))
    }

    @Test
    fun aClipChosenInTheVoicesDialogIsPlayedOnTheTracker() {
        val user = owner("map27v")
        clip("map27v", 7, "Come home") // the pet's clip, recorded before
        openMapTab(user)
        tap(card.fabs.binding.fsVoice)
        val clip = (ShadowDialog.getLatestDialog() as AudioPlayerDialog).binding.afb.switches[0]
        assertEquals("Come home", clip.audio?.name)
        tap(clip.binding.ivIcon)
        settle { command("map27v", "playAudio")?.get("id") == "7" }
        idle(1000) // the stand-in's answer
        assertEquals(AudioSwitch.STATUS_WAITING, clip.status) // until the tracker plays it
    }

    @Test
    fun theLocationBarOpensThePetInTheChosenMapsApp() {
        installAmap(app)
        mapTab("map29", mapOf("lat" to 22.5431, "lng" to 114.0579, "accuracy" to 5))
        settle { card.vPetLocation.findViewById<View>(R.id.v_open_map_touch).hasOnClickListeners() }
        tap(card.vPetLocation.findViewById(R.id.v_open_map_touch))
        val choice = tab.childFragmentManager.findFragmentByTag(BottomOpenMapWithAddressDialog.TAG) as BottomOpenMapWithAddressDialog
        val amap = withText(choice.dialog!!.window!!.decorView, app.getString(R.string.AMap_name))!!
        tap((amap.parent as View).findViewById(R.id.ll_root)) // its row
        val route = nextScreen(main).data!!
        assertEquals(listOf("22.5431", "114.0579"), listOf(route.getQueryParameter("dlat"), route.getQueryParameter("dlon")))
    }

    @Test
    fun anInaccurateLocationOffersTheGpsHelp() {
        mapTab("map30", mapOf("lat" to 22.5431, "lng" to 114.0579, "accuracy" to 30))
        settle { app.getString(R.string.content_location_inaccurate) in texts(card.vPetLocation) }
        tap(card.vPetLocation.findViewById(R.id.v_touch_gps_inaccurate))
        val help = tab.childFragmentManager.fragments.filterIsInstance<BottomWhyGpsInaccurateDialog>().single { it.dialog?.isShowing == true }
        // the help says what it is about and why a fix can be off
        assertEquals(listOf(app.getString(R.string.location_title), app.getString(R.string.why_gps_inaccurate_content)), texts(help.requireDialog().window!!.decorView))
    }

    @Test
    fun anExpiredOrRestrictedTrackerRefusesTheLightWithItsDialog() {
        val plan = server.addPricePlan("1 month", 1, 9.9, "CNY", true, false)
        val user = owner("map130")
        koin.get<PaymentApi>().addBillingItem("1", "1", user.uid, user.sid, "map130").blockingFirst()
        server.setSubscriptionPaid("map130", plan, System.currentTimeMillis() - 1000) // paid, and run out
        openMapTab(user)
        tap(card.fabs.binding.fsLight)
        settle { main.supportFragmentManager.fragments.any { it is SubscriptionExpiredDialog } }

        mapTab("map131", mapOf("restricted" to true)) // the server restricted the tracker
        tap(card.fabs.binding.fsLight)
        val restricted = app.getString(R.string.usage_detected_title)
        settle { main.supportFragmentManager.fragments.any { it is AppInfoDialogFragment && it.dialog?.window?.let { w -> withText(w.decorView, restricted) } != null } }
    }
}
