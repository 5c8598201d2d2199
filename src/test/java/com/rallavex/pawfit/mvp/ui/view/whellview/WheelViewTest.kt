package com.rallavex.pawfit.mvp.ui.view.whellview

import android.os.Looper
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The age, date and time pickers are made of WheelViews. */
@RunWith(RobolectricTestRunner::class)
class WheelViewTest {

    private fun touch(wheel: WheelView, action: Int, time: Long, y: Float) {
        val event = MotionEvent.obtain(0L, time, action, 50f, y, 0)
        wheel.onTouchEvent(event)
        event.recycle()
    }

    @Test
    fun dragTurnsTheWheelItemByItemAndReportsWhereItComesToRest() {
        val wheel = WheelView(RuntimeEnvironment.getApplication())
        wheel.setData(listOf("a", "b", "c", "d", "e"))
        wheel.setDefault(2)
        val events = ArrayList<String>()
        wheel.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                events.add("end $id $text")
            }

            override fun onSelecting(id: Int, text: String) {
                events.add("turn $id $text")
            }
        })
        // One item is twice the text size: 36 px at 18sp on a density-1 screen. A slow drag up by
        // 40 px brings the next item to the middle.
        touch(wheel, MotionEvent.ACTION_DOWN, 0L, 100f)
        touch(wheel, MotionEvent.ACTION_MOVE, 1000L, 60f)
        touch(wheel, MotionEvent.ACTION_UP, 2000L, 60f)
        assertEquals(3, wheel.selected)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        wheel.computeScroll()
        assertEquals(listOf("turn 3 d", "end 3 d"), events)

        // A drag far past the first item stops on it; a disabled wheel ignores touches.
        touch(wheel, MotionEvent.ACTION_DOWN, 3000L, 0f)
        touch(wheel, MotionEvent.ACTION_MOVE, 6000L, 1000f)
        assertEquals(0, wheel.selected)
        wheel.setDefault(1)
        wheel.setEnable(false)
        touch(wheel, MotionEvent.ACTION_DOWN, 7000L, 0f)
        touch(wheel, MotionEvent.ACTION_MOVE, 8000L, 1000f)
        assertEquals(1, wheel.getSelected())
    }

    @Test
    fun anItemReachedIsReportedWhenTheWheelIsTouchedAgainBeforeItComesToRest() {
        val wheel = WheelView(RuntimeEnvironment.getApplication())
        wheel.setData(listOf("a", "b", "c", "d", "e"))
        wheel.setDefault(2)
        val ends = ArrayList<String>()
        wheel.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                ends.add("$id $text")
            }

            override fun onSelecting(id: Int, text: String) {}
        })
        touch(wheel, MotionEvent.ACTION_DOWN, 0L, 100f)
        touch(wheel, MotionEvent.ACTION_MOVE, 1000L, 60f)
        touch(wheel, MotionEvent.ACTION_UP, 2000L, 60f)
        // Touched and released again while "d" still slides into the middle.
        touch(wheel, MotionEvent.ACTION_DOWN, 3000L, 60f)
        touch(wheel, MotionEvent.ACTION_UP, 4000L, 60f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        wheel.computeScroll()
        assertEquals(listOf("3 d"), ends)
    }
}
