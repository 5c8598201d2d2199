package com.rallavex.pawfit.jobs

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.holder.VersionCheck
import com.rallavex.pawfit.mvp.model.jsonbean.FeedbackData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.ui.dialog.VersionDialog
import com.rallavex.pawfit.mvp.viewmodel.FeedbackViewModel
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 48: a feedback reaches the server with what the user wrote; a newer app version is offered on the main screen once a day. */
class SupportJobsTest : AppJobTest() {

    @Test
    fun aFeedbackReachesTheServer() {
        signedIn("ann")
        val feedback = koin.get<FeedbackViewModel>()
        val data = FeedbackData().apply { content = "The map drifts"; contact = "GPS"; email = "ann@example.org"; isSubmitted = true }
        assertTrue(first(feedback.tagSuccess, feedback.tagError) { feedback.submit(data, koin.get(), emptyList()) } is TagSuccess)
        val sent = rows("feedback").single()
        assertEquals(listOf("The map drifts", "GPS", "ann@example.org", "true"), listOf(sent["details"], sent["type"], sent["email"], sent["reply"]))
    }

    @Test
    fun aNewerVersionIsOfferedOnceADay() {
        put("appversion", 1, "version" to "30100,3.1.0", "download" to "", "preference" to "")
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get().apply { setTheme(R.style.AppTheme) }
        controller.setup()
        val check = VersionCheck(activity)
        fun offered(): Int {
            runBlocking { check.checkVersion() }
            shadowOf(Looper.getMainLooper()).idle()
            return activity.supportFragmentManager.fragments.count { it is VersionDialog }
        }
        assertEquals(1, offered())
        assertEquals("3.1.0", (activity.application as App).recordRepository.version?.versionName)
        assertEquals(1, offered())
    }
}
