/*
 * Exercises an IMap built as a MockMap over an OSMMapAction. Both the osmdroid MapView and the
 * MockMapView are laid out at 800x600, so projection and drawing work with real sizes. Each test
 * makes its own map and calls init, then checks one area: the load callback, camera and projection
 * round trips, info-window display and touch routing, or polygon fill as drawn on the cover view.
 * Touches that the cover view does not consume go to the listener set with setOnNextTouchListener.
 */
package com.rallavex.imap

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.rallavex.imap.mockmap.MockMap
import com.rallavex.imap.mockmap.MockMapView
import com.rallavex.osmmap.OSMMapAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

/**
 * Drives an IMap made of MockMap (the project's overlay layer) over the osmdroid map action:
 * camera, projection and info windows, on a 800x600 map (overlays: CnMainMapTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MockMapOverOsmTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Measures with EXACTLY specs and lays out at the origin, so the view is 800x600 without any
     * parent and the map centre falls at (400, 300).
     */
    private fun laidOut(view: View): View = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 600)
    }

    private fun newMap(): Pair<IMap, MockMapView> {
        val mapView = laidOut(MapView(context)) as MapView
        val cover = laidOut(MockMapView(context)) as MockMapView
        // MockMap takes the osmdroid action and the cover view; init(null) is the step that fires
        // the load callback, as the first test shows.
        val map: IMap = MockMap(OSMMapAction(mapView), cover)
        map.init(null)
        return map to cover
    }

    @Test
    fun loadedCallbackRunsWhenTheMapHasLoadedUnlessRemoved() {
        val cover = laidOut(MockMapView(context)) as MockMapView
        var loaded = 0
        val map: IMap = MockMap(OSMMapAction(laidOut(MapView(context)) as MapView), cover)
        // The callback is set before init, and init runs it once during the call, so the count is
        // already 1 right after.
        map.setOnMapLoadedCallback { loaded++ }
        map.init(null)
        assertEquals(1, loaded)
        assertTrue(map.isMapLoaded())

        val removed: IMap = MockMap(OSMMapAction(laidOut(MapView(context)) as MapView), cover)
        removed.setOnMapLoadedCallback { loaded++ }
        // Setting null replaces the earlier callback, so this map's init adds nothing to the
        // count.
        removed.setOnMapLoadedCallback(null)
        removed.init(null)
        assertEquals(1, loaded)
    }

    @Test
    fun cameraAndProjectionRoundTrip() {
        val (map, _) = newMap()
        val target = ILatLng(48.8566, 2.3522)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 14f))
        val camera = map.cameraPosition
        assertEquals(14f, camera.zoom, 1e-3f)
        // osmdroid keeps its centre on whole pixels (about 7 m at this zoom)
        assertEquals(0.0, SphericalUtil.computeDistanceBetween(target, camera.target), 10.0)

        val projection = map.projection
        // With the camera centred on the target, its screen point is the view centre, give or take
        // one pixel of rounding.
        val center = projection.toScreenLocation2(target)
        assertEquals(400.0, center.x.toDouble(), 1.0)
        assertEquals(300.0, center.y.toDouble(), 1.0)
        // 500 m east lies right of the centre on the same row, and maps back to itself
        val east = SphericalUtil.computeOffset(target, 500.0, 90.0)
        val p = projection.toScreenLocation2(east)
        assertTrue(p.x > 420)
        assertTrue(abs(p.y - 300) <= 1)
        val back = projection.fromScreenLocation(Point(p.x, p.y))
        assertTrue(SphericalUtil.computeDistanceBetween(east, back) < 10.0)
        assertTrue(target in map.getVisibleRegion())
        assertFalse(ILatLng(10.0, 10.0) in map.getVisibleRegion())

        var finished = false
        // A duration of 0 lets the animation finish within the call, so onFinish has already run
        // when the assertion checks it.
        map.animateCamera(CameraUpdateFactory.zoomTo(12f), 0, object : ICancelableCallback {
            override fun onFinish() { finished = true }
            override fun onCancel() {}
        })
        assertTrue(finished)
    }

    @Test
    fun infoWindowShowsThroughAdapterAndTakesTheTouch() {
        val (map, cover) = newMap()
        val a = ILatLng(48.8566, 2.3522)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(a, 15f))
        val marker = map.addMarker(IMarkerOptions().setPosition(a)
            .setIcon(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)))
        // Without an info-window adapter, showInfoWindow shows nothing, so isInfoWindowShown stays
        // false.
        marker.showInfoWindow()
        assertFalse(marker.isInfoWindowShown)

        map.setInfoWindowAdapter(object : BaseInfoWindowAdapter() {
            override fun getInfoWindow(marker: IMarker?): View = TextView(context).apply { text = "pet" }
            override fun getInfoContents(marker: IMarker?): View? = null
        })
        var clicked: IMarker? = null
        map.setOnInfoWindowClickListener(object : OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: IMarker) { clicked = marker }
        })
        var forwarded = 0
        cover.setOnNextTouchListener { _, _ -> forwarded++; true }
        marker.showInfoWindow()
        assertTrue(marker.isInfoWindowShown)
        // The cover is drawn before any touch is dispatched, so the window has been drawn in its
        // place when the touches arrive.
        cover.draw(Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)))

        // the window sits above the marker at the map centre; a touch far from it goes on
        fun up(x: Float, y: Float) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0)
        cover.dispatchTouchEvent(up(10f, 590f))
        assertEquals(1, forwarded)
        // A touch 22 px above the centre, just beyond the 20 px icon, hits the window. The click
        // listener gets the marker and the touch is not forwarded, so forwarded stays 1.
        cover.dispatchTouchEvent(up(400f, 300f - 20f - 2f))
        assertEquals(marker, clicked)
        assertEquals(1, forwarded)

        marker.hideInfoWindow()
        assertFalse(marker.isInfoWindowShown)
    }

    /**
     * Native graphics mode makes the Canvas really rasterise, so getPixel returns the colour
     * actually drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun polygonIsFilledWithItsFillColour() {
        val (map, cover) = newMap()
        val a = ILatLng(48.8566, 2.3522)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(a, 15f))
        // An offset of 0.002 degrees on each side gives a square a few hundred metres wide around
        // the centre. Pixel (400, 300) therefore lies inside the fill, well away from the red
        // stroke.
        val d = 0.002
        map.addPolygon(IPolygonOptions().addPoints(ILatLng(a.latitudeValue + d, a.longitudeValue - d),
            ILatLng(a.latitudeValue + d, a.longitudeValue + d), ILatLng(a.latitudeValue - d, a.longitudeValue + d),
            ILatLng(a.latitudeValue - d, a.longitudeValue - d)).setStrokeWidth(2f).setStrokeColor(Color.RED).setFillColor(Color.BLUE))
        val frame = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)
        cover.draw(Canvas(frame))
        assertEquals(Color.BLUE, frame.getPixel(400, 300))
    }
}
