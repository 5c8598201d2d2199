package com.rallavex.pawfit.jobs

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.imap.DeviceLocation
import com.rallavex.imap.ILatLng
import com.rallavex.imap.mockmap.MockMarker
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.mixmap.MixMapFragment
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.InviteeManagerActivity
import com.rallavex.pawfit.mvp.ui.activity.LocationShareByFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.ParseQrCodeActivity
import com.rallavex.pawfit.mvp.ui.activity.PetShareEnsureActivity
import com.rallavex.pawfit.mvp.ui.activity.PetShareQrcodeActivity
import com.rallavex.pawfit.mvp.ui.activity.ShareLocationFriendListActivity
import com.rallavex.pawfit.mvp.ui.adapter.SharePetSelectAdapter
import com.rallavex.pawfit.mvp.ui.dialog.ChoosePetShareDialog
import com.rallavex.pawfit.mvp.ui.fragment.BaseMainMapFragment
import com.rallavex.pawfit.service.AppMessageService
import com.rallavex.pawfit.service.BaseAppMessageService
import com.rallavex.pawfit.service.ShareLocationDeviceService
import kotlin.concurrent.thread
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Jobs 39 to 41 through their screens: a pet shared by QR (and a link with an unknown token refused); an invitee removed; location sharing with a friend. */
class SharingScreensTest : AppJobTest() {

    private val app get() = RuntimeEnvironment.getApplication() as App

    /** [user]'s phone in front (logged in, the app started). */
    private fun phoneOf(user: UserRecord): UserRecord = loggedIn("", user).also { started() }

    /** The app's message service run once for the current user, as Android runs it (on its worker thread) when the app starts it. */
    private fun messages() {
        val user = AppUser.currentUser()
        val before = user.lastHandleMessageFinishTime
        val intent = BaseAppMessageService.createIntent(app)
        val service = Robolectric.buildIntentService(AppMessageService::class.java, intent).create().get()
        thread { ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleIntent", ClassParameter.from(Intent::class.java, intent)) }
        settle { user.lastHandleMessageFinishTime != before }
    }

    /** The invitee's phone with its main screen; the scanned [link] opened by the app as Android hands it on (ParseQrCodeActivity, then the running main screen). */
    private fun scanned(invitee: UserRecord, link: String): MainActivity {
        phoneOf(invitee)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        Robolectric.buildActivity(ParseQrCodeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        main.newIntent(shadowOf(app).nextStartedActivity)
        return main.get()
    }

    @Test
    fun aPetSharedByQrIsAcceptedAndShownInTheInviteesList() {
        val bob = signedIn("bob")
        val rex = loggedInPet("t39")
        val ann = phoneOf(AppUser.currentUser())
        // the owner's QR of the pet (the profile tab opens it) holds the pet's share link
        val qr = open(PetShareQrcodeActivity::class.java, PetShareQrcodeActivity.buildIntent(app, rex.pid))
        val code = qr.findViewById<ImageView>(R.id.iv_qr_code)
        settle { code.drawable is BitmapDrawable }
        val link = QRCodeDecoder.syncDecodeQRCode((code.drawable as BitmapDrawable).bitmap)
        assertEquals(listOf(link), rows("sharetoken").map { "pawfit://share?token=${it["token"]}" })

        // the invitee's phone scans it and asks the owner
        scanned(bob, link)
        settle { rows("message").any { it["uid"] == ann.uid.toLong() } }

        // the owner's phone gets the request and agrees
        phoneOf(ann)
        messages()
        val ensure = open(PetShareEnsureActivity::class.java, shadowOf(app).nextStartedActivity)
        assertTrue(texts(ensure.window.decorView).toString(), texts(ensure.window.decorView).any { "Rex" in it })
        tap(ensure.findViewById(R.id.btn_agree))
        settle { ensure.isFinishing }
        assertEquals(listOf(rex.pid to bob.uid.toLong()), rows("invitee").map { it["pid"] to it["uid"] })

        // the invitee's phone is told; the main screen shows the pet
        phoneOf(bob)
        messages()
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        settle { withText(main.window.decorView, "Rex") != null }
    }

    @Test
    fun aScannedLinkWithAnUnknownTokenIsRefused() {
        scanned(signedIn("bob"), "pawfit://share?token=nothing")
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_send_request), ShadowToast.getTextOfLatestToast())
        assertTrue(rows("message").none { "nothing" in it["content"].toString() })
    }

    @Test
    fun theSharePetChooserListsPetsHandedToItBeforeItShows() {
        loggedInPet("t41b")
        val ann = phoneOf(AppUser.currentUser())
        pet(ann, "Max")
        val list = open(ShareLocationFriendListActivity::class.java, ShareLocationFriendListActivity.newIntent(app))
        val chooser = ChoosePetShareDialog.newInstance()
        chooser.setPets(ann.pets) // before it shows
        chooser.showDialog(list.supportFragmentManager)
        idle()
        val pets = chooser.requireDialog().findViewById<RecyclerView>(R.id.rv_content)
        assertEquals(listOf("Max", "Rex"), (pets.adapter as SharePetSelectAdapter).data.map { it.name }.sorted())
    }

    @Test
    fun theOwnerRemovesAnInvitee() {
        val bob = signedIn("bob")
        val rex = loggedInPet("t40")
        val ann = AppUser.currentUser()
        share(ann, rex, bob)
        phoneOf(bob)
        assertEquals(listOf("Rex"), koin.get<PetDataRepository>().getInviteePets(bob).blockingFirst().map { it.name })

        // the owner's QR screen of the pet lists its invitees; tapping them opens the invitee manager
        phoneOf(ann)
        val qr = open(PetShareQrcodeActivity::class.java, PetShareQrcodeActivity.buildIntent(app, rex.pid))
        val invitees = qr.findViewById<View>(R.id.v_touch_invitee)
        settle { invitees.isEnabled }
        invitees.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        invitees.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val manager = open(InviteeManagerActivity::class.java, nextScreen(qr))
        val list = manager.findViewById<RecyclerView>(R.id.rv_invitee)
        settle { list.childCount == 1 }
        val name = "bob" // the name the invitee signed up with
        assertTrue(texts(list).toString(), name in texts(list))
        // a long press offers the removal; the owner confirms it for the invitee named, the invitee being told
        list.getChildAt(0).performLongClick()
        idle()
        val options = (ShadowDialog.getLatestDialog() as MaterialDialog).listView!!
        options.performItemClick(options.adapter.getView(0, null, options), 0, 0)
        idle()
        val confirm = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(confirm.toString(), confirm.any { name in it && "Rex" in it })
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive))
        settle { list.childCount == 0 }
        assertTrue(rows("invitee").none { it["pid"] == rex.pid })

        // the invitee's phone is told: the pet is gone from its pets, with the notice
        phoneOf(bob)
        messages()
        assertEquals(emptyList<Any>(), bob.inviteePets)
        assertEquals(app.getString(R.string.pet_share_remove_text, "Rex"), ShadowToast.getTextOfLatestToast())
    }

    /** The phone's location fix. */
    private fun at(latitude: Double, longitude: Double) = AppLocationHolder.updateLocation(DeviceLocation(latitude, longitude, 5f))

    private fun mapTab(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<BaseMainMapFragment>().single()

    /** The markers the map tab shows. */
    private fun markers(main: MainActivity): List<ILatLng> = mapTab(main).childFragmentManager.fragments.filterIsInstance<MixMapFragment>()
        .single().mixMap.mockMapView.getOverlays().filterIsInstance<MockMarker>().filter { it.isVisible }.map { it.position }

    /** The location-sharing service's turns (every 10 s) run on until [done]. */
    private fun turns(done: () -> Boolean) {
        repeat(60) {
            if (done()) return
            idle(1_000)
            Thread.sleep(20)
        }
        assertTrue("the sharing went on", done())
    }

    @Test
    fun aFriendSeesTheHostMoveUntilTheHostStops() {
        val bob = signedIn("bob")
        val rex = loggedInPet("t41")
        val ann = AppUser.currentUser()
        share(ann, rex, bob)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        phoneOf(bob)
        at(31.3, 121.5)
        val bobMain = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        repeat(10) { idle() }

        // the host's map tab: its share button, the family friend chosen
        phoneOf(ann)
        at(31.2, 121.4)
        val annMain = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        repeat(10) { idle() }
        tap(mapTab(annMain).requireView().findViewById(R.id.iv_share_location))
        val toList = nextScreen(annMain)
        val list = open(ShareLocationFriendListActivity::class.java, toList)
        val friends = list.findViewById<RecyclerView>(R.id.rv_friends)
        settle { friends.adapter!!.itemCount == 2 }
        friends.scrollToPosition(1)
        idle()
        tap(friends.findViewHolderForAdapterPosition(1)!!.itemView)
        tap(list.findViewById(R.id.btn_ok))
        settle { list.isFinishing }
        shadowOf(annMain).receiveResult(toList, shadowOf(list).resultCode, null)
        idle()
        val banner = mapTab(annMain).requireView().findViewById<View>(R.id.view_share_location)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(listOf(app.getString(R.string.tip_share_location), app.getString(R.string.share_location_tap_to_stop)), texts(banner))
        assertEquals(listOf(setOf(bob.uid.toLong())), rows("sharing").map { it["invited"] })
        // the sharing service the app started (one for both phones here: each turn serves the phone in front)
        Robolectric.buildService(ShareLocationDeviceService::class.java, shadowOf(app).nextStartedService).create()

        // the friend's phone gets the request and agrees; its map shows the host
        phoneOf(bob)
        messages()
        val request = open(LocationShareByFriendActivity::class.java, shadowOf(app).nextStartedActivity)
        tap(request.findViewById(R.id.btn_agree))
        settle { request.isFinishing }
        turns { ILatLng(31.2, 121.4) in markers(bobMain) }

        // the host moves: the friend's map follows
        phoneOf(ann)
        at(31.21, 121.41)
        turns { rows("sharing").single()["latitude"] == "31.21" }
        phoneOf(bob)
        turns { ILatLng(31.21, 121.41) in markers(bobMain) }

        // the host stops: the friend's map drops the host and says so
        phoneOf(ann)
        tap(banner)
        settle { rows("sharing").isEmpty() }
        phoneOf(bob)
        turns { ILatLng(31.21, 121.41) !in markers(bobMain) }
        assertTrue(bob.shareLocationStatus.status is ShareLocationStatus.Status.None)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.dialog_friend_stop_location_content)))
    }
}
