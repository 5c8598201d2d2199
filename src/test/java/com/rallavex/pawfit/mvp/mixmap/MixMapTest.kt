package com.rallavex.pawfit.mvp.mixmap

import android.app.Application
import android.graphics.Bitmap
import android.view.View
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.SphericalUtil
import com.rallavex.imap.mockmap.MockMapView
import com.rallavex.osmmap.OSMMapAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The map screens' IMap: MixMap over MixMapAction, with the cover drawing the overlays while the
 * provider underneath is swapped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MixMapTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun <T : View> laidOut(view: T): T = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 600)
    }

    @Test
    fun cameraAndOverlaysSurviveAProviderSwap() {
        val cover = laidOut(MockMapView(context))
        val mixMap = MixMap(MixMapAction(), cover)
        mixMap.init(null)
        mixMap.mapAction.bindMapAction(OSMMapAction(laidOut(MapView(context))))
        cover.bindMap(mixMap)

        val target = ILatLng(48.8566, 2.3522)
        mixMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 14f))
        val marker = mixMap.addMarker(IMarkerOptions().setPosition(target)
            .setIcon(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)))
        val centre = mixMap.projection.toScreenLocation2(target)
        assertTrue(kotlin.math.abs(centre.x - 400) <= 1)

        // a new provider starts at its own default camera; the saved one is put back on bind
        mixMap.mapAction.bindMapAction(OSMMapAction(laidOut(MapView(context))))
        assertEquals(14f, mixMap.cameraPosition.zoom, 1e-3f)
        // osmdroid keeps its centre on whole pixels, once when saving and once when restoring
        assertTrue(SphericalUtil.computeDistanceBetween(target, mixMap.cameraPosition.target) < 20.0)
        assertTrue(kotlin.math.abs(mixMap.projection.toScreenLocation2(target).x - centre.x) <= 2)
        assertEquals(listOf(marker), cover.getOverlays())
    }
}
