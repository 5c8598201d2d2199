/*
 * The map tab test stores a user in AppDatabase and makes it the login user before it builds
 * MainActivity. It then runs the main looper until the tab is up and follows the fragment tree
 * down to the provider fragment that MixMapFragment chose. Next it checks the camera, projection
 * round trips, the visible region and a camera animation. Overlays are added, drawn, removed and
 * cleared through the IMap, and each step is checked against the cover's overlay list and the
 * pixels it draws.
 */
package com.rallavex.pawfit.mvp.mixmap

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.os.Looper
import com.rallavex.amap.DMapFragment
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.CircleOptions
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IPolylineOptions
import com.rallavex.imap.SphericalUtil
import com.rallavex.imap.mockmap.MockCircle
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.fragment.BaseMainMapFragment
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The main screen's map tab under zh-rCN: MixMapFragment picks the AMap layer (DMapFragment), and
 * the tab's IMap (MixMap over DMapAction) draws its overlays through MockMap on the cover.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CnMainMapTest : AppJobTest() {
    /**
     * idleFor moves the main looper's clock on by 100 ms and runs every task due by then,
     * including delayed posts that a plain idle() would leave queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)

    /**
     * The user row is written and its id stored as loginUserId before the intent is built, so the
     * screen that opens finds a logged-in user.
     */
    private fun mainOpenedBySplash(): Intent {
        val user = UserRecord().apply { id = 42L; uid = "42"; sid = "7" }
        // The insert runs on the IO dispatcher, and runBlocking holds the test until the row is
        // written.
        runBlocking(Dispatchers.IO) {
            GlobalContext.get().koin.get<AppDatabase>().userDao.insertUser(user)
        }
        (RuntimeEnvironment.getApplication() as App).recordRepository.loginUserId = user.id
        return screenOpenedBySplash()
    }

    @Test
    fun mapTabDrawsMarkersLineAndCircleOverTheAMapCamera() {
        // setup() takes the activity through create, start and resume and makes it visible.
        val main = Robolectric.buildActivity(MainActivity::class.java, mainOpenedBySplash()).setup().get()
        // Five 100 ms steps give the fragments and the map half a second of looper time to settle
        // before anything is read.
        repeat(5) { idle() }
        // single() throws unless exactly one fragment matches, so each lookup also checks the
        // shape of the fragment tree.
        val tab = main.supportFragmentManager.fragments.filterIsInstance<BaseMainMapFragment>().single()
        val mixMapFragment = tab.childFragmentManager.fragments.filterIsInstance<MixMapFragment>().single()
        val aMapFragment = mixMapFragment.childFragmentManager.findFragmentById(R.id.fl_mix_map)
        assertTrue("$aMapFragment", aMapFragment is DMapFragment)
        val map: IMap = mixMapFragment.mixMap
        val cover = mixMapFragment.mixMap.mockMapView
        // bound to the AMap; the tab put the camera at its start (0,0 at 15.5) once the map was created
        assertTrue(map.isReady())
        assertEquals(15.5f, map.cameraPosition.zoom, 1e-3f)

        // The AMap fragment's own view size is taken as the screen, so the camera target should
        // project to (width / 2, height / 2).
        val width = aMapFragment!!.requireView().width
        val height = aMapFragment.requireView().height
        assertTrue("map $width x $height", width > 0 && height > 0)
        val target = ILatLng(31.2304, 121.4737)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 14f))
        assertEquals(14f, map.cameraPosition.zoom, 1e-3f)
        assertEquals(0.0, SphericalUtil.computeDistanceBetween(target, map.cameraPosition.target), 1.0)
        val centre = map.projection.toScreenLocation2(target)
        // The one-pixel tolerance covers integer rounding: width / 2 is integer division, and the
        // projected point is whole pixels.
        assertTrue("$centre", abs(centre.x - width / 2) <= 1 && abs(centre.y - height / 2) <= 1)
        // 500 m east lies right of the centre on the same row, and maps back to itself
        val east = SphericalUtil.computeOffset(target, 500.0, 90.0)
        val p = map.projection.toScreenLocation2(east)
        assertTrue("$p", p.x > centre.x + 20 && abs(p.y - centre.y) <= 1)
        // The round trip through whole pixels may lose a little, so coming back within 10 m of the
        // offset point is accepted.
        assertTrue(SphericalUtil.computeDistanceBetween(east, map.projection.fromScreenLocation(Point(p.x, p.y))) < 10.0)
        assertTrue(target in map.getVisibleRegion())
        assertFalse(ILatLng(10.0, 10.0) in map.getVisibleRegion())
        var finished = false
        // finished is checked with no looper idling in between, so the test passes only if
        // onFinish has run by the time animateCamera returns.
        map.animateCamera(CameraUpdateFactory.zoomTo(12f), 300, object : ICancelableCallback {
            override fun onFinish() { finished = true }
            override fun onCancel() {}
        })
        assertTrue(finished)
        assertEquals(12f, map.cameraPosition.zoom, 1e-3f)

        // b is 300 m due north of the target (bearing 0), and c is 400 m due east.
        val b = SphericalUtil.computeOffset(target, 300.0, 0.0)
        val c = SphericalUtil.computeOffset(target, 400.0, 90.0)
        // The tab may already have overlays on the cover, so counts are taken relative to this
        // baseline.
        val before = cover.getOverlays().size
        // The icon is filled with one solid colour so that a drawn pixel can be compared exactly.
        val icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val marker = map.addMarker(IMarkerOptions().setPosition(target).setIcon(icon).setZIndex(2f))
        // The hidden marker is still an overlay: it is one of the four added, even though it is
        // not visible.
        val hidden = map.addMarker(IMarkerOptions().setPosition(b).setVisible(false))
        val line = map.addPolyline(IPolylineOptions().addAllPoints(listOf(target, b)).setWidth(4f).setColor(Color.RED))
        val circle = map.addCircle(CircleOptions().setCenter(c).setRadius(100.0).setFillColor(Color.BLUE)) as MockCircle
        assertTrue(marker.isVisible)
        assertFalse(hidden.isVisible)
        // The marker is moved onto b, so the icon is looked for at b in the drawing checks below.
        marker.setPosition(b)
        assertEquals(b, marker.position)
        assertEquals(listOf(target, b), line.getPoints())
        assertEquals(Color.RED, line.getColor())
        // The radius is given as the Double 100.0 and read back as the Float 100f.
        assertEquals(100f, circle.getRadius())
        assertTrue(circle.isReadyToDraw())
        // sorted by z-index: the marker (2) comes after the line and circle (0)
        assertEquals(before + 4, cover.getOverlays().size)
        assertEquals(marker, cover.getOverlays().last())
        // the cover draws them where the AMap projects them: the icon up-left of its point, the line,
        // the circle round its centre
        val frame = Bitmap.createBitmap(cover.width, cover.height, Bitmap.Config.ARGB_8888)
        cover.draw(Canvas(frame))
        val atB = map.projection.toScreenLocation2(b)
        // The icon is 20×20, so the pixel 10 left and 10 up from b's screen point lies inside it.
        assertEquals(Color.GREEN, frame.getPixel(atB.x - 10, atB.y - 10))
        // This point, 150 m north of the target, is halfway along the red line from the target to
        // b.
        val mid = map.projection.toScreenLocation2(SphericalUtil.computeOffset(target, 150.0, 0.0))
        assertEquals(Color.RED, frame.getPixel(mid.x, mid.y))
        val atC = map.projection.toScreenLocation2(c)
        assertEquals(Color.BLUE, frame.getPixel(atC.x, atC.y))
        hidden.remove()
        line.remove()
        // Removing the hidden marker and the line takes away two of the four added overlays.
        assertEquals(before + 2, cover.getOverlays().size)
        assertTrue(marker.isAdded())
        assertFalse(hidden.isAdded())
        // clear() leaves the cover with no overlays at all, including any that were counted in the
        // baseline.
        map.clear()
        assertTrue(cover.getOverlays().isEmpty())
    }
}
