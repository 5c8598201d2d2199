/*
 * Lays out five 80x80 items in a 500x200 horizontal RecyclerView through ScaleLayoutManager and
 * checks item centres and scales. At rest, item 0 is centred at 250 at full scale and item 1 at
 * 350 at the minimum scale, a step of 100 = 80 px width + 20. Scrolling 60 px makes item 1 current
 * and scales both items by their distance from the centre, and a huge scroll stops at the last
 * item. A fling with PageSnapHelper settles one page on. Reversed order puts item 1 before the
 * current one.
 */
package com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The day, week and month count pages scroll through ScaleLayoutManager. */
@RunWith(RobolectricTestRunner::class)
class ScaleLayoutManagerTest {

    /**
     * Builds, measures and lays out the list at 500x200; the caller gets laid-out views with no
     * looper idle.
     */
    private fun list(reverse: Boolean): Pair<RecyclerView, ScaleLayoutManager> {
        val context = RuntimeEnvironment.getApplication()
        val manager = ScaleLayoutManager(context, 20, RecyclerView.HORIZONTAL, reverse).apply {
            // The minimum scale is set before the manager is attached, so the first layout already
            // uses it.
            setMinScale(0.5f)
        }
        val rv = RecyclerView(context)
        rv.layoutManager = manager
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(80, 80)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 5
        }
        rv.measure(
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY)
        )
        rv.layout(0, 0, 500, 200)
        return rv to manager
    }

    /**
     * Throws if the position has no laid-out view.
     */
    private fun RecyclerView.viewAt(position: Int) = layoutManager!!.findViewByPosition(position)!!

    @Test
    fun currentItemSitsInTheMiddleAndNeighboursShrinkWithDistance() {
        val (rv, manager) = list(reverse = false)
        assertEquals(250, (rv.viewAt(0).left + rv.viewAt(0).right) / 2)
        assertEquals(1f, rv.viewAt(0).scaleX, 0.001f)
        assertEquals(350, (rv.viewAt(1).left + rv.viewAt(1).right) / 2)
        // One full step away, item 1 is at the 0.5 minimum scale.
        assertEquals(0.5f, rv.viewAt(1).scaleX, 0.001f)

        rv.scrollBy(60, 0)
        // 60 px is past half the 100 px step, so item 1 counts as current.
        assertEquals(1, manager.getCurrentPosition())
        // Scale falls linearly over one step: item 0 is 0.6 steps off, 1 − 0.6 × 0.5 = 0.7; item 1
        // is 0.4 off, 1 − 0.4 × 0.5 = 0.8.
        assertEquals(0.7f, rv.viewAt(0).scaleX, 0.001f)
        assertEquals(0.8f, rv.viewAt(1).scaleX, 0.001f)

        rv.scrollBy(10_000, 0)
        // The scroll is clamped at the last position, index 4.
        assertEquals(4, manager.getCurrentPosition())
    }

    @Test
    fun aFlingAfterADragPastHalfAPageMovesOnlyOnePage() {
        val (rv, manager) = list(reverse = false)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(rv) // smooth scrolls run on its frames
        // The snap helper is attached after the first layout, so the first position is unaffected.
        PageSnapHelper().attachToRecyclerView(rv)
        rv.scrollBy(60, 0) // the drag from item 0, past half a page
        rv.fling(1000, 0)
        // Two seconds of looper time let the fling's smooth scroll and the snap finish.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(1, manager.getCurrentPosition())
        // After snapping, item 1's centre sits at the middle of the list, 250.
        assertEquals(rv.width / 2, (rv.viewAt(1).left + rv.viewAt(1).right) / 2)
    }

    @Test
    fun reversedListPutsLaterItemsBeforeTheCurrentOne() {
        val (rv, manager) = list(reverse = true)
        // In reverse order item 1 sits one 100 px step left of the centre, at 150.
        assertEquals(150, (rv.viewAt(1).left + rv.viewAt(1).right) / 2)
        // A negative scroll moves toward later items when the list is reversed.
        rv.scrollBy(-100, 0)
        assertEquals(1, manager.getCurrentPosition())
    }
}
