package com.rallavex.pawfit.mvp.ui.view

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.rallavex.imap.IMap
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The map screens tell a tap on the map from a double tap through CheckMapClickAndScale. */
@RunWith(RobolectricTestRunner::class)
class CheckMapClickAndScaleTest {

    private val map = Proxy.newProxyInstance(IMap::class.java.classLoader, arrayOf(IMap::class.java)) { _, _, _ -> null } as IMap

    private fun tap(check: CheckMapClickAndScale, at: Long) {
        check.onTouch(map, MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        check.onTouch(map, MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 50f, 50f, 0))
    }

    @Test
    fun singleTapIsReportedAfterTheDoubleTapWindowAndDoubleTapAsNoClick() {
        val check = CheckMapClickAndScale(RuntimeEnvironment.getApplication())
        val calls = mutableListOf<Pair<Boolean, Boolean>>()
        check.setListener { click, scale -> calls.add(click to scale) }
        check.onTouch(map, null)

        tap(check, SystemClock.uptimeMillis())
        assertEquals(emptyList<Pair<Boolean, Boolean>>(), calls)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(true to false), calls)

        calls.clear()
        val start = SystemClock.uptimeMillis()
        tap(check, start)
        tap(check, start + 120)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(false to false), calls)
    }
}
