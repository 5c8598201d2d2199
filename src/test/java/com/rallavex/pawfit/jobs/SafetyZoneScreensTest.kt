package com.rallavex.pawfit.jobs

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.kyleduo.switchbutton.SwitchButton
import com.rallavex.imap.DeviceLocation
import com.rallavex.imap.ILatLng
import com.rallavex.imap.SphericalUtil
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.SafeZoneApi
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.InviteePetProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.InviteePetSafeZoneActivity
import com.rallavex.pawfit.mvp.ui.activity.InviteePetSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneActivity
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneListActivity
import com.rallavex.pawfit.mvp.ui.activity.SafetyZoneListActivity
import com.rallavex.pawfit.mvp.ui.activity.SafetyZonePawfitVoiceActivity
import com.rallavex.pawfit.mvp.ui.adapter.SafeZoneListAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 31 to 33 through their screens: a pet's safety zones made on the map, edited, turned off and on, deleted; a zone's voice alert; an invitee's read-only list, from the shared pet on the profile tab. */
class SafetyZoneScreensTest : AppJobTest() {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val phone = ILatLng(31.2, 121.4)

    /** The owner's pet with its tracker, the app started, the phone's location fix; the pet's zone list as its settings open it. */
    private fun zoneList(identity: String): Pair<PetRecord, ActivityController<SafetyZoneListActivity>> {
        val pet = loggedInPet(identity)
        started()
        AppLocationHolder.updateLocation(DeviceLocation(phone.latitude, phone.longitude, 5f))
        val list = Robolectric.buildActivity(SafetyZoneListActivity::class.java, SafetyZoneListActivity.newIntent(app, pet.pid)).setup()
        idle()
        return pet to list
    }

    private fun rows(list: android.app.Activity): List<View> {
        val rv = list.findViewById<RecyclerView>(R.id.rv_safe_zones)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The list as it shows the app's answer to a tap on the zone's switch: its requesting dialog closed, the switch [on] or off. */
    private fun switched(list: android.app.Activity, on: Boolean) = ShadowDialog.getShownDialogs().none { it.isShowing && it is ProgressDialog } &&
        rows(list).single().findViewById<SwitchButton>(R.id.sb_switch).isChecked == on

    /** The zone screen the list started, its save tapped once the map shows the zone (after [edit]); back on the list with its result. */
    private fun saved(caller: ActivityController<SafetyZoneListActivity>, finishes: Boolean = true, edit: (SafeZoneActivity) -> Unit = {}): SafeZoneActivity {
        val list = caller.get()
        val intent = nextScreen(list)
        caller.pause().stop()
        val zone = open(SafeZoneActivity::class.java, intent)
        val save = zone.findViewById<View>(R.id.tv_save)
        settle { save.isEnabled }
        edit(zone)
        tap(save)
        if (finishes) {
            settle { zone.isFinishing }
            shadowOf(list).receiveResult(intent, shadowOf(zone).resultCode, shadowOf(zone).resultIntent)
            caller.restart().start().resume()
            idle()
        }
        return zone
    }

    @Test
    fun aZoneIsMadeOnItsMapEditedTurnedOffAndOnAndDeleted() {
        val (pet, screen) = zoneList("t31")
        val list = screen.get()
        tap(list.findViewById(R.id.iv_add_zones))
        saved(screen)
        // the zone drawn where the map shows the phone, on for the pet, in the list
        val zone = rows("safezone").single()
        val id = zone["id"] as Long
        assertTrue("$zone", SphericalUtil.computeDistanceBetween(phone, ILatLng("${zone["latitude"]}".toDouble(), "${zone["longitude"]}".toDouble())) < 1000)
        assertTrue("$zone", "${zone["radius"]}".toDouble() >= 100.0)
        assertEquals("$id", row("pet", pet.pid)!!["safezones"])
        assertTrue(texts(rows(list).single()).contains(zone["name"]))

        tap(rows(list).single())
        saved(screen) { it.findViewById<EditText>(R.id.et_content_zone).setText("Park") }
        assertEquals("Park", row("safezone", id)!!["name"])
        assertTrue(texts(rows(list).single()).contains("Park"))

        tap(rows(list).single().findViewById(R.id.fl_switch))
        settle { row("pet", pet.pid)!!["safezones"] == "" }
        settle { switched(list, false) } // (till then the row is drawn from the pet's zones as stored before: a tap turns the zone off again)
        tap(rows(list).single().findViewById(R.id.fl_switch))
        settle { row("pet", pet.pid)!!["safezones"] == "$id" }
        settle { switched(list, true) } // (till then the app holds the zone off the pet: a delete leaves it on the pet on the server)

        rows(list).single().performLongClick()
        val items = (ShadowDialog.getLatestDialog() as MaterialDialog).listView!!
        items.performItemClick(items.adapter.getView(0, null, items), 0, 0)
        settle { rows(list).isEmpty() }
        assertEquals(null, row("safezone", id))
        assertEquals("", row("pet", pet.pid)!!["safezones"])
    }

    @Test
    fun aZoneDeletedFromTheZoneListLeavesTheList() {
        loggedInPet("t31d")
        started()
        val ann = AppUser.currentUser()
        val id = koin.get<SafeZoneApi>().addSafeZone("1", "1", ann.uid, ann.sid, SafeZoneRequest().apply {
            name = "Home"; latitude = phone.latitude; longitude = phone.longitude; radius = 200.0; setNew(true)
        }.toParamMap()).blockingFirst().data.sid
        val list = open(SafeZoneListActivity::class.java, Intent(app, SafeZoneListActivity::class.java))
        val zones = list.findViewById<RecyclerView>(R.id.rv_safe_zones).adapter as SafeZoneListAdapter
        settle { zones.data.size == 1 }
        // delete from the row's long-press menu, confirmed in the warning
        rows(list).first().performLongClick()
        val items = (ShadowDialog.getLatestDialog() as MaterialDialog).listView!!
        items.performItemClick(items.adapter.getView(0, null, items), 0, 0)
        idle()
        tap(dialog(list, AppInfoDialogFragment::class.java).requireDialog().findViewById(R.id.btn_positive))
        settle { row("safezone", id) == null }
        settle { zones.data.isEmpty() }
    }

    @Test
    fun aZonesVoiceAlertIsChosen() {
        // the tracker plays clips (its report says so) and keeps one; the app loads both as at its start
        val (pet, screen) = zoneList("t32")
        server.trackerReport("t32", mapOf("pawfitVoice" to true))
        server.trackerReport("t32", mapOf("lat" to phone.latitude, "lng" to phone.longitude))
        clip("t32", 7, "Come home")
        val tracks = koin.get<TrackDataRepository>()
        tracks.queryLocationCache(AppUser.currentUser(), pet).blockingFirst()
        var listed = false
        tracks.queryPawfitAudio(AppUser.currentUser(), pet).subscribe { listed = true }
        settle { listed }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val list = screen.get()
        tap(list.findViewById(R.id.iv_add_zones))
        saved(screen)
        tap(rows(list).single())

        // the zone's voice row opens the clip choice; the clip chosen comes back to the zone and is saved for the tracker
        val zone = saved(screen, finishes = false) {
            tap(it.findViewById(R.id.ll_safety_zone_voice))
            val toVoice = nextScreen(it)
            val voice = open(SafetyZonePawfitVoiceActivity::class.java, toVoice)
            tap(voice.findViewById<View>(R.id.spiv_safety_zone_voice).findViewById(R.id.sb_switch))
            val clips = voice.findViewById<RecyclerView>(R.id.rv_voices)
            assertEquals(listOf("Come home"), texts(clips))
            tap(clips.getChildAt(0))
            voice.finish()
            shadowOf(it).receiveResult(toVoice, shadowOf(voice).resultCode, shadowOf(voice).resultIntent)
            idle()
            assertTrue(texts(it.window.decorView).contains("Come home"))
        }
        settle { zone.isFinishing }
        assertEquals(mapOf(pet.tid to 7L), rows("safezone").single()["voices"])
    }

    @Test
    fun aZoneWithoutANameIsNotSaved() {
        val (_, screen) = zoneList("t31e")
        tap(screen.get().findViewById(R.id.iv_add_zones))
        val zone = saved(screen, finishes = false) { it.findViewById<EditText>(R.id.et_content_zone).setText("") }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(zone.getString(R.string.name)))
        assertTrue(!zone.isFinishing && rows("safezone").isEmpty())
    }

    @Test
    fun anInviteeSeesTheOwnersZonesOnlyToLookAt() {
        val bob = signedIn("bob")
        val rex = loggedInPet("t33")
        val ann = AppUser.currentUser()
        // the owner's zone Home, on for the pet
        val home = koin.get<SafeZoneApi>().addSafeZone("1", "1", ann.uid, ann.sid, SafeZoneRequest().apply {
            name = "Home"; latitude = phone.latitude; longitude = phone.longitude; radius = 200.0; setNew(true)
        }.toParamMap()).blockingFirst().data.sid
        koin.get<PetApi>().updatePet("1", "1", ann.uid, ann.sid, rex.pid, hashMapOf("safezones" to "$home")).blockingFirst()
        share(ann, rex, bob)
        loggedIn("bob", bob)
        koin.get<PetDataRepository>().getInviteePets(bob).blockingFirst()
        started()
        // the invitee's profile tab lists the shared pet: its row opens the invitee's profile, its settings the zones
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(main.PROFILE_PAGE))
        tap(rowWith(main.findViewById(R.id.rv_pets), "Rex"))
        val profile = open(InviteePetProfileActivity::class.java, nextScreen(main))
        assertTrue(texts(profile.window.decorView).contains("Rex"))
        tap(profile.findViewById(R.id.ppiv_setting))
        val settings = open(InviteePetSettingActivity::class.java, nextScreen(profile))
        tap(settings.findViewById(R.id.ppiv_safe_zone))
        val list = open(InviteePetSafeZoneActivity::class.java, nextScreen(settings))
        settle { rows(list).isNotEmpty() }
        val row = rows(list).single()
        assertTrue(texts(row).toString(), "Home" in texts(row))
        assertTrue(!row.findViewById<View>(R.id.sb_switch).isEnabled)
        tap(row)
        val zone = open(SafeZoneActivity::class.java, nextScreen(list))
        assertEquals(View.GONE, zone.findViewById<View>(R.id.tv_save).visibility)
    }
}
