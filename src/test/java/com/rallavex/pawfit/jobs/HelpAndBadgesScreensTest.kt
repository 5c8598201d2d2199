/*
 * Drives a logged-in pet owner through the badge, help, settings, feedback, version-update and
 * shortcut screens. Each test seeds server rows with put, logs in to Main, then taps views and
 * opens each next activity from the intent the previous one started. Screens nothing in the app
 * reaches are built from their own newIntent or createIntent factories. Results are checked three
 * ways: text in views, rows the server stored, and Robolectric shadows for toasts, web views,
 * downloads and shortcuts. A settle call comes before each check that depends on asynchronous
 * work.
 */
package com.rallavex.pawfit.jobs

import android.app.DownloadManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.AboutActivity
import com.rallavex.pawfit.mvp.ui.activity.BadgesActivity
import com.rallavex.pawfit.mvp.ui.activity.BaseUserSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.ContactUsActivity
import com.rallavex.pawfit.mvp.ui.activity.FeedbackActivity
import com.rallavex.pawfit.mvp.ui.activity.FeedbackChooseTrackersActivity
import com.rallavex.pawfit.mvp.ui.activity.FeedbackTypeActivity
import com.rallavex.pawfit.mvp.ui.activity.GetBadgesActivity
import com.rallavex.pawfit.mvp.ui.activity.HelpActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitBadgesActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitPointsListActivity
import com.rallavex.pawfit.mvp.ui.activity.PetProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.ReferralCodeActivity
import com.rallavex.pawfit.mvp.ui.activity.RemoteHtmlActivity
import com.rallavex.pawfit.mvp.ui.activity.ShortCutsHandleActivity
import com.rallavex.pawfit.mvp.ui.activity.UserProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.UserSettingActivity
import com.rallavex.pawfit.mvp.ui.dialog.VersionDialog
import com.rallavex.pawfit.mvp.ui.view.PasswordInputView
import com.rallavex.pawfit.service.AppMessageService
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 44 (badges) and 48 (help, feedback, about, the update check, referral, a shortcut) through their screens, from Main for a pet owner. */
class HelpAndBadgesScreensTest : AppJobTest() {

    /**
     * A getter, so it reads the application again on every use rather than holding one from an
     * earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * The badge is stored before login, but its award record only after, so the badge must come
     * from the profile tab's refresh and not from login.
     */
    @Test
    fun aBadgeTheServerAwardsShowsOnThePetsBadgesItsPageItsPointsAndThePopUp() {
        // Badge 501 is in the daily category, which is why its row is looked up in the daily list
        // below. Its 10 points show up as the total "10", the row's "+10 pts" and the detail
        // page's "+10".
        put("badge", 1, "id" to 501L, "name" to "Doddling Doggy", "category" to "Daily goal badges", "points" to 10L,
            "steps" to 0L, "type" to 2, "enable" to true, "onlyOnce" to false)
        // The owner's identity gets a fresh id behind a letter, so owners from different tests do
        // not collide.
        val main = logInToMain(petOwner("B" + newId()))
        // single() fails the test unless the owner has exactly one pet.
        val rex = AppUser.getUser().pets.single()
        // awarded once the owner is in: the profile tab's badge refresh brings it
        put("badgerecord", 502, "id" to 502L, "uid" to AppUser.getUser().uid.toLong(), "pid" to rex.pid, "tid" to rex.tid,
            "badgeId" to 501L, "name" to "Doddling Doggy", "points" to 10L, "bdate" to 20240301L)
        // The fifth child of the bottom bar is the profile tab, whose opening triggers the badge
        // refresh.
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(4))
        // Waits until the award record has reached the pet's badge holder before any badge page is
        // built.
        settle { AppUser.getUser().pets.single().petBadgeHolder.petBadges.isNotEmpty() }

        // the pet's badges (nothing in the app opens this page: its own intent)
        val name = app.getString(R.string.badge_doddling_doggy_name)
        // The controller is kept so the page can be paused and resumed after the badge detail
        // closes.
        val shown = Robolectric.buildActivity(PawfitBadgesActivity::class.java, PawfitBadgesActivity.newIntent(main, rex.pid)).setup()
        val badges = shown.get()
        // The total equals the one record's 10 points.
        assertEquals("10", badges.findViewById<TextView>(R.id.tv_point).text.toString())
        val daily = badges.findViewById<View>(R.id.layout_daily).findViewById<RecyclerView>(R.id.rv_badges)
        // The row is found by the localized badge name, not the server's name.
        val row = rowWith(daily, name)
        assertTrue(texts(row).contains("+10 pts"))
        tap(row)
        // nextScreen gives the intent the row's tap started.
        val badge = open(BadgesActivity::class.java, nextScreen(badges))
        assertEquals(listOf(name, "+10"), listOf(R.id.tv_badge_name, R.id.tv_badge_points).map { badge.findViewById<TextView>(it).text.toString() })
        badge.finish()
        // Pausing then resuming plays out the return to this page after the detail page finished.
        shown.pause().resume() // back on the badges
        tap(badges.findViewById(R.id.cl_pet_info))
        val points = open(PawfitPointsListActivity::class.java, nextScreen(badges))
        // The points list shows the record's points, its bdate in year-month-day form, and the
        // name from the server row rather than the localized one.
        assertEquals(listOf("+10", "2024-03-01", "Doddling Doggy"), texts(points.findViewById(R.id.rv_points_list)))

        // the new-badge pop-up (also opened by nothing but its own intent), closed by its button
        val popUp = open(GetBadgesActivity::class.java,
            GetBadgesActivity.newIntent(main, rex.pid, AppUser.getUser().badgeHolder.findBadge(501L)!!, null))
        // The !! makes the test fail if badge 501 is not in the user's badge holder.
        assertTrue(texts(popUp.window.decorView).contains(name))
        tap(popUp.findViewById(R.id.cv_button))
        // The button closes the pop-up, seen as the activity finishing.
        assertTrue(popUp.isFinishing)
    }

    /** The address the page's web view was given. */
    private fun loaded(page: android.app.Activity) = shadowOf(page.findViewById<WebView>(R.id.wv_html)).lastLoadedUrl

    /**
     * Help is reached from two places: the map's help icon and, through the profile card, the
     * settings page.
     */
    @Test
    fun helpFromTheMapAndTheSettingsAboutWithItsLinksContactUsAndTheReferralPage() {
        val main = logInToMain(petOwner("H" + newId()))
        // The help icon sits on Main's map.
        tap(main.findViewById(R.id.iv_icon_help))
        val help = open(HelpActivity::class.java, nextScreen(main))
        // (its nearby and at-home rows are for TR3 trackers only, hidden for this owner's)
        assertTrue(texts(help.window.decorView).containsAll(listOf("Good location", "Poor location")))

        // profile tab -> the user's card -> settings -> help, about
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(4))
        // The header card on the profile tab opens the user's profile.
        tap(main.findViewById(R.id.iv_header_card))
        val profile = open(UserProfileActivity::class.java, nextScreen(main))
        tap(profile.findViewById(R.id.ppiv_settings))
        // The controller is kept so settings can be resumed after the help page.
        val shown = Robolectric.buildActivity(UserSettingActivity::class.java, nextScreen(profile)).setup()
        val settings = shown.get()
        tap(settings.findViewById(R.id.ppiv_help))
        val helpPage = open(RemoteHtmlActivity::class.java, nextScreen(settings))
        assertEquals(app.getString(R.string.helpUrl), loaded(helpPage))
        // A list with only the title means no error text was added to the page.
        assertEquals(listOf("Help"), texts(helpPage.window.decorView)) // no load error shown
        shown.pause().resume()
        tap(settings.findViewById(R.id.ppiv_about))
        val aboutShown = Robolectric.buildActivity(AboutActivity::class.java, nextScreen(settings)).setup()
        val about = aboutShown.get()
        // The version name is read from the package manager, so the check follows whatever build
        // runs.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertTrue(texts(about.window.decorView).contains("Version $version"))
        tap(about.findViewById(R.id.tpiv_privacy_policy))
        val privacy = open(RemoteHtmlActivity::class.java, nextScreen(about))
        assertEquals(app.getString(R.string.privacyUrl), loaded(privacy))
        assertTrue(texts(privacy.window.decorView).contains("Privacy policy"))
        aboutShown.pause().resume()
        tap(about.findViewById(R.id.tpiv_contact_us))
        val contact = open(ContactUsActivity::class.java, nextScreen(about))
        tap(contact.findViewById(R.id.tv_email_support)) // no mail app on this phone: said so
        // The latest toast is the one the email tap raised.
        assertEquals(app.getString(R.string.error_no_email_client), ShadowToast.getTextOfLatestToast())

        // the referral page (opened by an ad's referral action; no ad is fetched: the intent that action builds)
        val user = AppUser.getUser()
        // The intent carries the referral code PAW42.
        val referral = open(ReferralCodeActivity::class.java, ReferralCodeActivity.createIntent(main, "PAW42"))
        // The page's address ends with the user's uid, sid and the code.
        assertTrue(loaded(referral).endsWith("/referral-code/1/1/${user.uid}/${user.sid}/PAW42?language=zh"))
    }

    /**
     * The contact email is checked before anything is sent, so a bad address leaves the server's
     * feedback rows empty.
     */
    @Test
    fun aTrackerFeedbackIsSentOnceItsContactEmailIsRight() {
        val main = logInToMain(petOwner("F" + newId()))
        // Settings is opened straight from its createIntent, not through the profile.
        val settings = open(UserSettingActivity::class.java, BaseUserSettingActivity.createIntent(main))
        tap(settings.findViewById(R.id.ppiv_feedback))
        val types = open(FeedbackTypeActivity::class.java, nextScreen(settings))
        tap(types.findViewById(R.id.ppiv_type_tracker))
        val feedback = open(FeedbackActivity::class.java, nextScreen(types))
        val rex = AppUser.getUser().pets.single()
        // the tracker chooser lists the pet's tracker, chosen already; back keeps it
        tap(feedback.findViewById(R.id.ppiv_tracker))
        // This intent is kept because it is the request the chooser's result must answer.
        val asked = nextScreen(feedback)
        val trackers = open(FeedbackChooseTrackersActivity::class.java, asked)
        assertTrue(texts(trackers.window.decorView).contains("Rex(${rex.identity})"))
        trackers.onBackPressed()
        // Robolectric does not pass a result between activities, so the chooser's result code and
        // intent are handed to the form here. idle() then lets the form update.
        shadowOf(feedback).receiveResult(asked, shadowOf(trackers).resultCode, shadowOf(trackers).resultIntent)
        idle()
        // The form shows the account and the tracker the chooser returned.
        assertTrue(texts(feedback.window.decorView).containsAll(listOf(AppUser.getUser().account, "Rex(${rex.identity})")))
        feedback.findViewById<EditText>(R.id.et_feedback).setText("The map drifts")

        // a contact email the form refuses: nothing is sent
        val contact = feedback.findViewById<PasswordInputView>(R.id.et_user_contract)
        contact.editText.setText("ann@")
        tap(feedback.findViewById(R.id.tv_send_feedback))
        assertEquals(app.getString(R.string.user_register_email_invalid), ShadowToast.getTextOfLatestToast())
        // No feedback row means the refused email stopped the send.
        assertEquals(emptyList<Any>(), rows("feedback"))
        contact.editText.setText("ann@example.org")
        tap(feedback.findViewById(R.id.tv_send_feedback))
        // A sent form finishes itself; the test waits for that.
        settle { feedback.isFinishing }
        assertEquals(app.getString(R.string.success_send_feedback), ShadowToast.getTextOfLatestToast())
        val sent = rows("feedback").single()
        // Each stored field is read by key; reply is stored as true although the test never sets
        // it.
        assertEquals(listOf("The map drifts", "tracker", rex.identity, "ann@example.org", "true"),
            listOf("details", "type", "trackers[0]", "email", "reply").map { sent[it] })
    }

    /**
     * The server's version row is there before login, so Main offers the update on its own.
     */
    @Test
    fun aNewerVersionIsOfferedOnMainAndItsApkDownloaded() {
        // The offer shown on Main lists 3.1.0 from this row's version.
        put("appversion", 1, "version" to "30100,3.1.0", "download" to "", "preference" to "")
        val main = logInToMain(petOwner("V" + newId()))
        // Waits until a VersionDialog fragment is attached to Main.
        settle { main.supportFragmentManager.fragments.any { it is VersionDialog } }
        val offer = dialog(main, VersionDialog::class.java).requireDialog().window!!.decorView
        // The dialog's texts, in order: the version, the later button and the update button.
        assertEquals(listOf("3.1.0", app.getString(R.string.Later), app.getString(R.string.update_now)), texts(offer))
        tap(offer.findViewById(R.id.btn_positive)) // no app market on this phone: the APK is downloaded
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Exactly one download request was made.
        assertEquals(1, downloads.requestCount)
        assertTrue(shadowOf(downloads.getRequest(0)).uri.toString().endsWith(".apk"))
    }

    /**
     * The shortcut's intent, opened like a launcher tap, must reach the tracker as a live-track
     * command with the light on and the speaker off.
     */
    @Test
    fun thePetsLightShortcutTurnsOnItsTrackersLight() {
        val identity = "S" + newId()
        val main = logInToMain(petOwner(identity))
        // the pet switched off and on again in its profile (as Main's pet row opens it): it becomes the current pet
        val rex = AppUser.getUser().pets.single()
        val profile = open(PetProfileActivity::class.java, PetProfileActivity.newIntent(main, rex.pid))
        // The first tap on the switch turns the pet off, seen in its server row.
        tap(profile.findViewById<View>(R.id.ppiv_enable).findViewById(R.id.fl_switch))
        settle { row("pet", rex.pid)!!["enable"].toString() == "false" }
        tap(profile.findViewById<View>(R.id.ppiv_enable).findViewById(R.id.fl_switch))
        // The second tap turns it back on; the test waits until it is the current pet.
        settle { AppUser.getUser().getCurrentPetId() == rex.pid }
        // the message service Main started, run as Android runs it: its messages handled, the pet's shortcuts are set
        val started = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == AppMessageService::class.java.name }
        // handleIntent runs the service's work on the test thread, as Android would run the
        // started intent.
        Robolectric.buildIntentService(AppMessageService::class.java, started).create().handleIntent()
        // Waits until the service has set three dynamic shortcuts.
        settle { ShortcutManagerCompat.getDynamicShortcuts(app).size == 3 }
        val light = ShortcutManagerCompat.getDynamicShortcuts(app).single { it.id == "Light" }
        assertEquals("Rex Light", light.longLabel.toString())
        profile.finish()
        // Resumes Main, as it would be after the profile closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main) // back on Main's map
        open(ShortCutsHandleActivity::class.java, light.intent) // the launcher's shortcut tapped
        settle { server.trackerState(identity)["liveTrack"] != null }
        // The tracker's live-track state has the light on and the speaker off.
        assertEquals(listOf("true", "false"), listOf("light", "speaker").map { (server.trackerState(identity)["liveTrack"] as Map<*, *>)[it].toString() })
    }
}
