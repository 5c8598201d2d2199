package com.rallavex.pawfit.jobs

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.rallavex.imap.mockmap.MockPolyline
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.Android_N_Utils
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.buildShareReportFileName
import com.rallavex.pawfit.ext.startOfDay
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.mvp.mixmap.MixMapFragment
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.protocol.api.PawfitWalkApi
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.AddWalkFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.FriendRequestActivity
import com.rallavex.pawfit.mvp.ui.activity.LiveShareByFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.MessageCenterActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitWalkLiveActivity
import com.rallavex.pawfit.mvp.ui.activity.SearchWalkFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.ShareActivity
import com.rallavex.pawfit.mvp.ui.activity.ShareReportMapActivity
import com.rallavex.pawfit.mvp.ui.activity.ShareSelectedMultiFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.ShareWalkActivity
import com.rallavex.pawfit.mvp.ui.activity.ShareWalkMultiFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkFriendsListActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkPetHistoryActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkPetListActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkReportMapActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkReportMessageActivity
import com.rallavex.pawfit.mvp.ui.adapter.WalkReportMessageAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AddWalkMarkerDialog
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.dialog.ChooseTrackerDialog
import com.rallavex.pawfit.mvp.ui.fragment.MainColorfulTripFragment
import com.rallavex.pawfit.mvp.ui.fragment.PawfitWalkMainFragment
import com.rallavex.pawfit.mvp.ui.fragment.WalkPetListFragment
import com.rallavex.pawfit.mvp.ui.view.DaySelectedLayout
import com.rallavex.pawfit.mvp.ui.view.SearchTitleView
import com.rallavex.pawfit.service.AppMessageService
import com.rallavex.pawfit.service.BaseAppMessageService
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector

/** Jobs 34-38 through their screens, from Main as the splash opens it for a pet owner. */
class WalkScreensTest : AppJobTest() {

    /** The owner's pets switched on (in the pet's profile); their trackers online, playing Pawfit voice clips, made for walks, at one place (but [unlocated]'s, with no fix yet). */
    private fun readyToWalk(owner: UserRecord, unlocated: String? = null) {
        koin.get<PetDataRepository>().queryRemotePets(owner).blockingFirst()
        owner.pets.forEach {
            koin.get<PetApi>().updatePet("1", "1", owner.uid, owner.sid, it.pid, mapOf("enable" to true)).blockingFirst()
            server.trackerReport(it.identity, mapOf("pawfitVoice" to true, "dogWalk" to true, "online" to true, "power" to 80))
            if (it.name != unlocated) server.trackerReport(it.identity, mapOf("lat" to 31.2, "lng" to 121.4))
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Stops the walk from the walk tab (no pet has a fix yet: the app asks whether to stop all the same) and opens its report. */
    private fun stopWalk(main: MainActivity, walk: PawfitWalkMainFragment): WalkReportMapActivity {
        tap(main.findViewById(R.id.iv_start_walk))
        tap(walk.childFragmentManager.fragments.filterIsInstance<AppInfoDialogFragment>().single().dialog!!.findViewById(R.id.btn_positive))
        return open(WalkReportMapActivity::class.java, nextScreen(main))
    }

    /** Waits for the walk tab to show the walk started (its live-share button), as it does once the start's answer is back (the stand-in marks the walk before): only then do its marker, stop and live-share buttons act on the walk. */
    private fun shownStarted(main: MainActivity) = settle { main.findViewById<View>(R.id.fl_button_start).isShown }

    /** The user's walks as the stand-in keeps them (the class's tests share one stand-in). */
    private fun walks(user: UserRecord) = rows("walk").filter { it["uid"] == user.uid.toLong() }

    /** Walk friends, each with a Pawfit ID: [asker] asked [asked] by theirs, [asked] accepted. */
    private fun walkFriends(asker: UserRecord, asked: UserRecord) = runBlocking(Dispatchers.IO) {
        listOf(asker, asked).forEach { koin.get<UserApi>().updatePawfitId("1", "1", it.uid, it.sid, "id${it.uid}") }
        koin.get<PawfitWalkApi>().sendFriendRequest("1", "1", asker.uid, asker.sid, "id${asked.uid}", true)
        koin.get<PawfitWalkApi>().acceptFriendRequest("1", "1", asked.uid, asked.sid, asker.uid.toLong(), true)
    }

    /** Back on Main from a screen it opened: Android paused Main while the screen showed and resumes it. */
    private fun backOn(main: MainActivity) = reflector(ActivityReflector::class.java, main).run {
        performPause()
        performResume(false, "back")
        onPostResume()
    }

    /** Taps the bottom bar's tab (map, activity, trip, walk, profile). */
    private fun tab(main: MainActivity, index: Int) {
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(index))
    }

    @Test
    fun theActivityTabShowsTheStepsByDayWeekAndMonthAndSharesAgain() {
        val owner = petOwner("t34")
        // the tracker's step record of today (pace: the steps it counted)
        val today = Day.fromCalendar(Calendar.getInstance()).startTime
        server.trackerReport("t34", mapOf("steps" to 1234, "pace" to 1234, "time" to today + 1000))
        val main = logInToMain(owner)
        tab(main, 1)
        val counts = main.findViewById<ViewGroup>(R.id.fl_count)
        settle { "1234" in texts(counts) } // the day's circle
        val days = main.findViewById<TabLayout>(R.id.tl_day_select).getChildAt(0) as ViewGroup
        listOf(1, 2).forEach { // week and month: the daily average of the days with steps
            tap(days.getChildAt(it))
            settle { "1,234" in texts(counts) }
        }
        tap(days.getChildAt(0)) // back on the day: its circle again
        settle { "1234" in texts(counts) }

        repeat(2) {
            tap(main.findViewById(R.id.iv_activity_share))
            assertEquals(ShareActivity::class.java.name, nextScreen(main).component?.className)
        }
    }

    @Test
    fun theTripTabDrawsTheDaysPathAndExportsItToTheFolderItNames() {
        val owner = petOwner("t35")
        val today = Day.fromCalendar(Calendar.getInstance()).startTime
        // two good fixes and, between them, a poor one (300 m) that the new account's map accuracy leaves out
        listOf(Triple(31.20, 1, 8), Triple(31.25, 2, 300), Triple(31.21, 3, 8)).forEach { (lat, second, accuracy) ->
            server.trackerReport("t35", mapOf("lat" to lat, "lng" to 121.4, "accuracy" to accuracy, "time" to today + second * 1000L))
        }
        val main = logInToMain(owner)
        tab(main, 2)
        val trip = main.supportFragmentManager.fragments.filterIsInstance<MainColorfulTripFragment>().single()
        val map = trip.childFragmentManager.fragments.filterIsInstance<MixMapFragment>().single().mixMap.mockMapView
        settle { map.getOverlays().any { it is MockPolyline } }
        assertEquals(listOf(31.20, 31.21), map.getOverlays().filterIsInstance<MockPolyline>().single().getPoints().map { it.latitude })

        // another app that takes shared XML files
        shadowOf(main.packageManager).addActivityIfNotPresent(ComponentName("org.example.files", "Save"))
        shadowOf(main.packageManager).addIntentFilterForActivity(ComponentName("org.example.files", "Save"),
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/xml") })
        tap(main.findViewById(R.id.iv_trip_share))
        val sheet = BottomSheetItemDialog.find(trip.childFragmentManager)!!
        tap(sheet.dialog!!.findViewById<RecyclerView>(R.id.rv_items).getChildAt(1)) // GPX
        settle { trip.childFragmentManager.fragments.any { it is AppInfoDialogFragment } }
        val done = trip.childFragmentManager.fragments.filterIsInstance<AppInfoDialogFragment>().single().dialog!!.window!!.decorView
        // the file is where the dialog says, with the day's points
        val named = Regex(Regex.escape(StoreConstant.tripsDirPath()) + "\\S+\\.gpx").find(texts(done).joinToString())!!.value
        val file = File(named).takeIf { it.isAbsolute } ?: File(Environment.getExternalStorageDirectory(), named)
        assertEquals(2, Regex("<trkpt lat=\"31.2").findAll(file.readText()).count())
        tap(done.findViewById(R.id.btn_signal))
        val send = nextScreen(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(FileProvider.getUriForFile(main, Android_N_Utils.AUTHORITY, file), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        repeat(2) { // the map as a picture, and once more
            tap(main.findViewById(R.id.iv_trip_share))
            tap(BottomSheetItemDialog.find(trip.childFragmentManager)!!.dialog!!.findViewById<RecyclerView>(R.id.rv_items).getChildAt(0))
            assertEquals(ShareActivity::class.java.name, nextScreen(main).component?.className)
        }
    }

    @Test
    fun theTripTabLeftOpenPastMidnightShowsTheOldestDaysPath() {
        val owner = petOwner("t35b")
        val weekAgo = Day.fromCalendar(Calendar.getInstance().apply { add(Calendar.DATE, -7) }).startTime
        listOf(31.20, 31.21).forEachIndexed { i, lat ->
            server.trackerReport("t35b", mapOf("lat" to lat, "lng" to 121.4, "accuracy" to 8, "time" to weekAgo + (i + 1) * 1000L))
        }
        val main = logInToMain(owner)
        tab(main, 2)
        val trip = main.supportFragmentManager.fragments.filterIsInstance<MainColorfulTripFragment>().single()
        val map = trip.childFragmentManager.fragments.filterIsInstance<MixMapFragment>().single().mixMap.mockMapView
        idle(1000)
        // the day row still ends on yesterday and the week's trips it loaded have expired (five minutes)
        val days = main.findViewById<DaySelectedLayout>(R.id.ll_day)
        days.lastDay = Calendar.getInstance().apply { add(Calendar.DATE, -1); startOfDay() }
        AppUser.getUser().pets.single().requestCache.clearCache()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { // its first day: seven days ago
            days.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, days.width / 14f, days.height / 2f, 0))
        }
        settle { map.getOverlays().any { it is MockPolyline } }
        assertEquals(listOf(31.20, 31.21), map.getOverlays().filterIsInstance<MockPolyline>().single().getPoints().map { it.latitude })
    }

    @Test
    fun aWalkStartedFromTheWalkTabGetsAMarkerAndItsReportOnceStopped() {
        val owner = petOwner("t36")
        val max = pet(owner, "Max").pid
        koin.get<PetApi>().bindTracker("1", "1", owner.uid, owner.sid, max, "t36b", "").blockingFirst()
        readyToWalk(owner, unlocated = "Max")
        val main = logInToMain(owner)
        tab(main, 3)
        tap(main.findViewById(R.id.iv_start_walk)) // both pets are chosen
        settle { walks(owner).singleOrNull()?.get("status") == "STARTED" }
        shownStarted(main)
        assertEquals(2, rows("selectedpet").count { it["walk"] == walks(owner).single()["id"] }) // Max too, with no fix yet
        val walk = main.supportFragmentManager.fragments.filterIsInstance<PawfitWalkMainFragment>().single()

        tap(main.findViewById(R.id.cv_marker))
        val types = main.findViewById<ViewGroup>(R.id.cl_walk_marker)
        tap((withText(types, "Pee")!!.parent as ViewGroup).findViewById(R.id.cl_item))
        settle { walk.childFragmentManager.fragments.any { it is AddWalkMarkerDialog } }
        val which = walk.childFragmentManager.fragments.filterIsInstance<AddWalkMarkerDialog>().single().dialog!!
        tap(which.findViewById(R.id.btn_positive)) // for Rex, the one chosen first
        settle { rows("marker").any { it["uid"] == owner.uid.toLong() } }
        val rexOnWalk = rows("selectedpet").single { it["pid"] == owner.pets.single { p -> p.name == "Rex" }.pid }
        assertEquals(listOf("PEE" to rexOnWalk["id"]), rows("marker").filter { it["uid"] == owner.uid.toLong() }.map { it["type"] to it["selectedPetId"] })

        val report = stopWalk(main, walk)
        assertEquals("STOPPED", walks(owner).single()["status"])
        settle { texts(report.window.decorView).containsAll(listOf("Rex", "1 mins", "Duration", "Speed", "Steps", "0.00km")) }

        // back on the walk tab, its history lists the walk
        backOn(main)
        tap(main.findViewById(R.id.iv_walk_history))
        val history = open(WalkPetHistoryActivity::class.java, nextScreen(main)).findViewById<RecyclerView>(R.id.rv_walk_history)
        settle { history.childCount == 1 && "1 mins" in texts(history) && texts(history).any { it.endsWith("Walk report") } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the report's path picture is read pixel by pixel
    fun theReportSharedWithAWalkFriendOpensFromTheFriendsMessages() {
        val bob = signedIn("bob")
        val ann = petOwner("t37")
        walkFriends(ann, bob)
        readyToWalk(ann)
        val main = logInToMain(ann)
        tab(main, 3)
        tap(main.findViewById(R.id.iv_start_walk))
        settle { walks(ann).singleOrNull()?.get("status") == "STARTED" }
        shownStarted(main)
        // the walk's path: two fixes uploaded for Rex as it walks
        val walk = walks(ann).single()["id"] as Long
        val rexOnWalk = rows("selectedpet").single { it["walk"] == walk }["id"]
        runBlocking(Dispatchers.IO) {
            val phone = AppUser.getUser() // logged in on the phone
            listOf(31.20, 31.21).forEach { koin.get<PawfitWalkApi>().uploadWalkCoor("1", "1", phone.uid, phone.sid, it, 121.4, walk, 5.0, "$rexOnWalk") }
        }
        val report = stopWalk(main, main.supportFragmentManager.fragments.filterIsInstance<PawfitWalkMainFragment>().single())

        tap(report.findViewById(R.id.tv_save)) // Share
        val share = open(ShareSelectedMultiFriendActivity::class.java, nextScreen(report))
        val friends = share.findViewById<RecyclerView>(R.id.rv_friends)
        settle { withText(friends, "bob") != null }
        tap(rowWith(friends, "bob"))
        tap(share.findViewById(R.id.btn_ok))
        settle { share.supportFragmentManager.fragments.any { it is AppInfoDialogFragment } } // shared

        // on Bob's account the report comes with the messages: the message centre lists it, its report opens
        val app = RuntimeEnvironment.getApplication() as App
        loggedIn("bob", bob)
        Robolectric.buildIntentService(AppMessageService::class.java, BaseAppMessageService.createIntent(app)).create().handleIntent()
        val centre = open(MessageCenterActivity::class.java, MessageCenterActivity.createIntent(app))
        val groups = centre.findViewById<RecyclerView>(R.id.rv_message)
        idle(10_000) // the centre first waits (10 s at most) for pushed messages still being handled
        settle { withText(groups, "Walk report") != null } // beside the friend request Ann sent
        tap(rowWith(groups, "Walk report"))
        val reports = open(WalkReportMessageActivity::class.java, nextScreen(centre))
        val list = reports.findViewById<RecyclerView>(R.id.rv_message)
        settle { list.childCount > 0 }
        // the row's picture of the walk's path, drawn on the screen's map
        val path = StoreConstant.shareWalkPathFile((list.adapter as WalkReportMessageAdapter).data.single().buildShareReportFileName())
        settle { path.length() > 0 }
        val picture = BitmapFactory.decodeFile(path.path)
        val line = (0 until picture.width * picture.height).count { picture.getPixel(it % picture.width, it / picture.width) != picture.getPixel(0, 0) }
        assertTrue("$line pixels off the map's plain ground", line > 1000)
        tap(list.getChildAt(0).findViewById(R.id.fl_content))
        val seen = open(ShareReportMapActivity::class.java, nextScreen(reports))
        settle { texts(seen.window.decorView).containsAll(listOf("Rex", "1 mins")) }
        // its map draws the walk's path through the two fixes
        val map = seen.supportFragmentManager.fragments.filterIsInstance<MixMapFragment>().single().mixMap.mockMapView
        settle { map.getOverlays().filterIsInstance<MockPolyline>().singleOrNull()?.getPoints()?.map { it.latitude } == listOf(31.20, 31.21) }
    }

    @Test
    fun aFriendRequestByPawfitIdIsAcceptedOnTheOtherAccount() {
        val bob = signedIn("bob")
        runBlocking(Dispatchers.IO) { koin.get<UserApi>().updatePawfitId("1", "1", bob.uid, bob.sid, "bob${bob.uid}") }
        val ann = petOwner("t38")
        val main = logInToMain(ann)
        // Ann searches for a Pawfit ID from the walk tab's friends list
        tab(main, 3)
        tap(main.findViewById(R.id.iv_walk_friends))
        val friends = open(WalkFriendsListActivity::class.java, nextScreen(main))
        tap(friends.findViewById(R.id.iv_add_walk_friend))
        val search = open(SearchWalkFriendActivity::class.java, nextScreen(friends))
        val id = search.findViewById<SearchTitleView>(R.id.view_search_title).edittext
        id.setText("nobody")
        tap(search.findViewById(R.id.ll_search))
        settle { search.findViewById<View>(R.id.ll_search_fail).isShown } // no such user
        id.setText("bob${bob.uid}")
        tap(search.findViewById(R.id.ll_search))
        val add = open(AddWalkFriendActivity::class.java, nextScreen(search))
        assertTrue(texts(add.window.decorView).toString(), "Pawfit ID: bob${bob.uid}" in texts(add.window.decorView))
        tap(add.findViewById(R.id.tv_send_request))
        settle { add.isFinishing }

        // on Bob's account the request comes with the messages and shows; Bob agrees
        val app = RuntimeEnvironment.getApplication() as App
        AppUser.setCurrentUser(loggedIn("bob", bob))
        Robolectric.buildIntentService(AppMessageService::class.java, BaseAppMessageService.createIntent(app)).create().handleIntent()
        val request = open(FriendRequestActivity::class.java, shadowOf(app).nextStartedActivity)
        assertTrue(texts(request.window.decorView).toString(), "t" in texts(request.window.decorView)) // Ann's name
        tap(request.findViewById(R.id.tv_send_request)) // agree
        settle { request.isFinishing }
        assertEquals(setOf(ann.uid.toLong() to bob.uid.toLong(), bob.uid.toLong() to ann.uid.toLong()),
            rows("friend").map { it["uid"] to it["friendUserId"] }.filter { it.first in setOf(ann.uid.toLong(), bob.uid.toLong()) }.toSet())
        assertTrue(AppUser.getInstance().findWalkFriendByUid(ann.uid.toLong()) != null)
    }

    @Test
    fun theWalkTabAddsAPetThroughThePickerAndSharesTheWalkLiveWithAFriendWhoWatches() {
        val bob = signedIn("bob")
        val ann = petOwner("t39")
        val max = pet(ann, "Max").pid
        koin.get<PetApi>().bindTracker("1", "1", ann.uid, ann.sid, max, "t39b", "").blockingFirst()
        walkFriends(bob, ann)
        readyToWalk(ann)
        val main = logInToMain(ann)
        tab(main, 3)
        tap(main.findViewById(R.id.iv_walk_friends))
        val friends = open(WalkFriendsListActivity::class.java, nextScreen(main)).findViewById<RecyclerView>(R.id.rv_friends)
        settle { withText(friends, "bob") != null }
        backOn(main)

        // Max taken off the walk, then checked again in the picker that "+" opens (its first tap shows the tip)
        val chosen = main.findViewById<RecyclerView>(R.id.rv_selected_pets)
        tap(rowWith(chosen, "Max").findViewById(R.id.iv_remove_pet))
        repeat(2) { tap(main.findViewById(R.id.fl_add)) }
        val picker = open(WalkPetListActivity::class.java, nextScreen(main))
        val pets = picker.findViewById<RecyclerView>(R.id.rv_pets)
        settle { texts(pets).containsAll(listOf("Rex", "Max")) }
        tap(rowWith(pets, "Max"))
        val list = picker.supportFragmentManager.fragments.single { it is WalkPetListFragment }
        tap(list.childFragmentManager.fragments.filterIsInstance<ChooseTrackerDialog>().single().dialog!!.findViewById(R.id.btn_positive)) // its tracker
        picker.onBackPressed()
        backOn(main)
        settle { withText(chosen, "Max") != null }
        tap(main.findViewById(R.id.iv_start_walk))
        settle { walks(ann).singleOrNull()?.get("status") == "STARTED" }
        shownStarted(main)
        val rex = ann.pets.single { it.name == "Rex" }.pid
        assertEquals(setOf(rex, max), walks(ann).single().filterKeys { it.endsWith(".pid") }.values.map { "$it".toLong() }.toSet())

        // the live share lists the walking pets; Rex is shared with Bob, chosen through Rex's row
        tap(main.findViewById(R.id.cv_button_start))
        val toShare = nextScreen(main)
        val share = open(ShareWalkActivity::class.java, toShare)
        val shared = share.findViewById<RecyclerView>(R.id.rv_share)
        settle { withText(shared, "Rex") != null }
        val friendsOfRex = rowWith(shared, "Rex").findViewById<RecyclerView>(R.id.rv_share_item)
        tap(friendsOfRex.getChildAt(friendsOfRex.childCount - 1).findViewById(R.id.iv_append))
        val toPick = nextScreen(share)
        val pick = open(ShareWalkMultiFriendActivity::class.java, toPick)
        val pickable = pick.findViewById<RecyclerView>(R.id.rv_friends)
        settle { withText(pickable, "bob") != null }
        tap(rowWith(pickable, "bob"))
        tap(pick.findViewById(R.id.btn_ok))
        shadowOf(share).receiveResult(toPick, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        tap(share.findViewById<View>(R.id.include_save).findViewById(R.id.tv_save))
        settle { share.isFinishing }
        val rexOnWalk = rows("selectedpet").single { it["uid"] == ann.uid.toLong() && it["pid"] == rex }
        assertEquals(true to setOf(bob.uid.toLong()), rexOnWalk["sharing"] to rexOnWalk["viewers"])
        assertEquals(Activity.RESULT_OK, shadowOf(share).resultCode)
        shadowOf(main).receiveResult(toShare, Activity.RESULT_OK, null) // to the tab

        // on Bob's phone the share comes with the messages, handled on the message service's own thread as Android runs it; Bob agrees and watches
        val app = RuntimeEnvironment.getApplication() as App
        loggedIn("bob", bob)
        val toMessages = BaseAppMessageService.createIntent(app)
        Robolectric.buildIntentService(AppMessageService::class.java, toMessages).create().get().onStartCommand(toMessages, 0, 1)
        var asked: Intent? = null
        settle { asked = asked ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == LiveShareByFriendActivity::class.java.name }; asked != null }
        val ask = open(LiveShareByFriendActivity::class.java, asked!!)
        tap(ask.findViewById(R.id.btn_agree))
        val toLive = nextScreen(ask)
        val live = Robolectric.buildActivity(PawfitWalkLiveActivity::class.java, toLive).setup()
        settle { withText(live.get().window.decorView, "Rex") != null }
        // made anew (as after a turn of the phone), the screen keeps its restored walk: the same walk asked again leaves it
        live.recreate()
        val watched = live.get().supportFragmentManager.findFragmentById(R.id.fl_root)
        live.newIntent(toLive)
        idle()
        assertSame(watched, live.get().supportFragmentManager.findFragmentById(R.id.fl_root))
    }
}
