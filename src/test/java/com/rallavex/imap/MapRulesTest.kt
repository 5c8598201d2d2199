/*
 * Checks the map layer's geometry rules: spherical distance, offset and path length, the
 * density-based zoom conversion, coordinate validity, and the GCJ-02 conversion with its inverse.
 * Each test builds plain ILatLng values and compares the results within stated tolerances.
 */
package com.rallavex.imap

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.rallavex.osmmap.ZoomConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.log2

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapRulesTest {

    @Test
    fun sphericalDistanceOffsetAndLength() {
        // Distances here are in metres and headings in degrees clockwise from north, so 90 goes
        // east and 270 goes west.
        val a = ILatLng(30.0, 120.0)
        // one degree of latitude on the mean-radius sphere
        assertEquals(111195.08, SphericalUtil.computeDistanceBetween(a, ILatLng(31.0, 120.0)), 0.05)
        // 2 km due east and back again
        val east = ISphericalUtil.computeOffset(a, 2000.0, 90.0)
        assertEquals(30.0, east.latitude, 1e-3)
        assertTrue(east.longitude > 120.0)
        assertEquals(2000f, ISphericalUtil.computeDistance(a, east), 0.01f)
        val back = SphericalUtil.computeOffset(east, 2000.0, 270.0)
        assertEquals(0.0, SphericalUtil.computeDistanceBetween(a, back), 0.5)
        // The path goes out and back over the same 2000 m leg, so it sums to 4000; a single point
        // has no legs and yields 0.
        assertEquals(4000.0, ISphericalUtil.computeLength(listOf(a, east, a)), 0.01)
        assertEquals(0.0, ISphericalUtil.computeLength(listOf(a)), 0.0)
    }

    @Test
    fun zoomConversionFollowsScreenDensity() {
        val context = RuntimeEnvironment.getApplication()
        val converter = ZoomConverter(context)
        val dpi = context.resources.displayMetrics.densityDpi
        val dpiZoom = converter.toDpiZoom(15.5f)
        // The expected value adds log2 of the screen dpi, minus a fixed constant, to the zoom;
        // fromDpiZoom must subtract the same amount, so the round trip returns 15.5.
        assertEquals(15.5f + (log2(dpi.toDouble()) - 7.139001).toFloat(), dpiZoom, 1e-5f)
        assertEquals(15.5f, converter.fromDpiZoom(dpiZoom), 1e-5f)
    }

    @Test
    fun latLngValidityAndChinaOffset() {
        // The point (0, 0) and a latitude of exactly 90 both count as invalid, while a point just
        // inside the pole and the antimeridian passes.
        assertFalse(ILatLng(0.0, 0.0).isValid())
        assertFalse(ILatLng(90.0, 10.0).isValid())
        assertTrue(ILatLng(89.9, 179.9).isValid())
        // outside China the GCJ-02 conversion leaves the point alone; inside, it moves it by a few
        // hundred metres and the precise inverse brings it back
        val paris = ILatLng(48.85, 2.35)
        assertEquals(paris, paris.toInverseConverted())
        val hangzhou = ILatLng(30.25, 120.16)
        val gcj = hangzhou.toInverseConverted()
        val shift = SphericalUtil.computeDistanceBetween(hangzhou, gcj)
        assertTrue("shift $shift", shift in 100.0..1000.0)
        assertEquals(0.0, SphericalUtil.computeDistanceBetween(hangzhou, gcj.transformedCopy()), 0.01)
    }
}
