package com.rallavex.pawfit.jobs

import android.content.Intent
import android.net.Uri
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.UrlExtras
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.BaseMainActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.ParseQrCodeActivity
import com.rallavex.pawfit.mvp.ui.activity.SplashActivity
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A scanned share link (pawfit://share?token=) opens the main screen with the token for a logged-in user; otherwise the app starts from the splash and keeps the token for it. */
class ShareLinkJobTest : AppJobTest() {

    private fun open(link: String): Intent {
        Robolectric.buildActivity(ParseQrCodeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun aShareLinkReachesTheMainScreenThroughTheSplashWhenNeeded() {
        val app = RuntimeEnvironment.getApplication() as App
        AppUser.setCurrentUser(null) // no one logged in (an earlier test may have left its user)
        assertEquals(SplashActivity::class.java.name, open("pawfit://share?token=t1").component?.className)
        assertEquals("t1", (app.urlExtras as UrlExtras.SharePetExtras).token)

        app.urlExtras = null
        loggedIn("bob")
        val main = open("pawfit://share?token=t2")
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals("t2", (main.getParcelableExtra<UrlExtras>(BaseMainActivity.URL_EXTRAS_KEY) as UrlExtras.SharePetExtras).token)
    }
}
