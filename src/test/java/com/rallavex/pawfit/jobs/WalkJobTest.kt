package com.rallavex.pawfit.jobs

import android.Manifest
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkViewModel
import com.rallavex.pawfit.service.PawfitWalkDeviceLocationService
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 36: a walk started with a pet is the walk tab's current walk and runs the walk location service; stopping ends it on the server. */
class WalkJobTest : AppJobTest() {

    @Test
    fun aStartedWalkRunsTheLocationServiceUntilStopped() {
        val rex = pet(loggedIn("ann"), "Rex")
        // The walk tab lives in MainActivity, in the foreground and in session.
        (RuntimeEnvironment.getApplication() as App).apply { isInSession = true; isLoggedIn = true }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val walk = koin.get<PawfitWalkViewModel>()
        assertEquals(TagSuccess(PawfitWalkViewModel.SUCCESS_START_WALK),
            first(walk.success(), walk.error()) { walk.startWalk(listOf(rex)) })
        val id = walk.currentWalk().value!!.id

        PawfitWalkDeviceLocationService.checkRunning()
        assertEquals(PawfitWalkDeviceLocationService::class.java.name, app.nextStartedService.component?.className)

        assertEquals(true, first(walk.walkStopped(), walk.error()) { walk.stopWalk() })
        assertEquals("STOPPED", row("walk", id)!!["status"])
        assertNull(walk.currentWalk().value)
    }
}
