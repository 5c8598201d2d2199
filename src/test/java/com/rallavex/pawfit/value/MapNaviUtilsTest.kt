package com.rallavex.pawfit.value

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The AMap app installed on the phone (the one map app the route intents are pinned to). */
fun installAmap(app: App) {
    val component = ComponentName("com.autonavi.minimap", "com.autonavi.map.activity.NewMapActivity")
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = component.packageName
        applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
    })
    shadowOf(app.packageManager).addActivityIfNotPresent(component)
    shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme("amapuri")
    })
}

/**
 * Navigation to the pet: the pet's position goes to an installed map app as a route; the route mode follows the
 * phone's distance to the pet; a missing map app gives false (the caller's "no client" toast).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, qualifiers = "zh-rCN")
class MapNaviUtilsTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val pet = ILatLng(22.5431, 114.0579)
    // The map choice dialog hands its activity on, so the route starts from an activity.
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).create().get() }

    private fun startedRoute(): Uri = shadowOf(activity).nextStartedActivity.data!!

    @Test
    fun amapRouteDrivesFromAfarWalksNearbyAndFailsWithoutTheApp() {
        assertFalse(MapNaviUtils.navigateWithAmap(activity, "Bobo", pet))

        installAmap(app)
        app.recordRepository.lastLocation = null // no phone fix counts as far
        assertTrue(MapNaviUtils.navigateWithAmap(activity, "Bobo", pet))
        val far = startedRoute()
        assertEquals("0", far.getQueryParameter("t"))
        assertEquals("Bobo", far.getQueryParameter("dname"))

        app.recordRepository.lastLocation = ILatLng(22.5441, 114.0579) // about 110 m away
        assertTrue(MapNaviUtils.navigateWithAmap(activity, "Bobo", pet))
        assertEquals("2", startedRoute().getQueryParameter("t"))
    }
}
