/*
 * Tests two behaviours of FixConstraintLayout. onApplyWindowInsets replaces only the bottom
 * padding with the system window bottom inset and keeps left, top and right as they were set, so
 * the 50 px top inset is ignored. setInterceptTouch(true) makes the layout consume a tap without
 * passing it to its child. setInterceptTouch(false) lets the child's touch listener see both the
 * down and the up.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The root of the screens drawn under the status bar (main, login). */
@RunWith(RobolectricTestRunner::class)
class FixConstraintLayoutTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun takesOnlyTheBottomInsetAsBottomPadding() {
        val layout = FixConstraintLayout(context)
        // The bottom starts at 0, so the 120 read later can only come from the insets.
        layout.setPadding(7, 9, 11, 0)
        val insets = WindowInsetsCompat.Builder()
            .setSystemWindowInsets(Insets.of(0, 50, 0, 120))
            .build()
            .toWindowInsets()!!
        layout.onApplyWindowInsets(insets)
        assertEquals(listOf(7, 9, 11, 120), listOf(layout.paddingLeft, layout.paddingTop, layout.paddingRight, layout.paddingBottom))
    }

    @Test
    fun swallowsTouchesOnlyWhileIntercepting() {
        val layout = FixConstraintLayout(context)
        var touches = 0
        val child = View(context).apply { setOnTouchListener { _, _ -> touches++; true } }
        layout.addView(child, ViewGroup.LayoutParams(100, 100))
        // Measured and laid out at 100x100, so the child covers the tapped point (50, 50).
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 100, 100)

        layout.setInterceptTouch(true)
        // The tap counts as handled either way; the zero count shows the child was bypassed.
        assertTrue(tap(layout))
        assertEquals(0, touches)

        layout.setInterceptTouch(false)
        assertTrue(tap(layout))
        // Two touches: the child saw both the down and the up.
        assertEquals(2, touches)
    }

    /**
     * Sends one down and one up at the centre and returns whether both were handled.
     */
    private fun tap(view: ViewGroup): Boolean {
        val time = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 50f, 0)
        val up = MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 50f, 50f, 0)
        // The infix and does not short-circuit, so the up is dispatched even if the down was not
        // handled, and the gesture is always finished.
        val handled = view.dispatchTouchEvent(down) and view.dispatchTouchEvent(up)
        // Returns the obtained events to the MotionEvent pool.
        down.recycle()
        up.recycle()
        return handled
    }
}
