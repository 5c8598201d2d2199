/*
 * Each test binds SafeZoneListAdapter to a RecyclerView that sits in a parent FrameLayout, then
 * gives it records. Rows are brought up one at a time by scrolling, measuring and laying out the
 * list. The first test checks the names shown, the tap callback and a switch the listener refuses.
 * The second rebinds the only row to a different zone and checks that no switch change is
 * reported.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.App
import com.rallavex.pawfit.databinding.RvItemSafeZoneListBinding
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The safe-zone list screen shows a pet's zones through SafeZoneListAdapter. */
@RunWith(RobolectricTestRunner::class)
class SafeZoneListAdapterTest {

    private fun zone(sid: Long, name: String, enable: Boolean) =
        SafeZoneRecord().apply { this.sid = sid; this.name = name; this.enable = enable }

    @Test
    fun showsEachZoneReportsTheTappedOneAndTurnsARefusedSwitchBack() {
        val context = RuntimeEnvironment.getApplication()
        App.context = context // the zone icons and colours are read through App.context
        val adapter = SafeZoneListAdapter()
        @Suppress("UNCHECKED_CAST")
        adapter.setRxBindListener { changes, update -> (changes as Observable<Any>).subscribe { update() } }
        val zones = listOf(zone(1L, "Home", true), zone(2L, "Park", false))
        val tapped = ArrayList<SafeZoneRecord>()
        // position indexes adapter.data, and .data on each entry is the SafeZoneRecord that entry
        // holds.
        adapter.setOnItemMultiClickListener { _, _, position -> tapped.add(adapter.data[position].data) }
        val switched = ArrayList<Pair<Long, Boolean>>()
        // Each switch request is logged as (sid, requested state) and answered with allow(false),
        // refusing it.
        adapter.setCheckedChangeListener { record, checked, allow ->
            switched.add(record.sid to checked)
            allow(false)
        }
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        FrameLayout(context).addView(list) // the footer is inflated against the list's parent
        // The adapter is attached to the list before records are set, so setRecords updates a list
        // already in place.
        adapter.bindToRecyclerView(list)
        adapter.setRecords(zones)

        // Each row fills the list (match_parent), so the rows are brought up one at a time.
        assertEquals(listOf("Home", "Park"), (0 until 2).map { row(list, it).tvSafeZoneName.text.toString() })
        val park = row(list, 1)
        // Park was created with enable = false, so its switch starts off.
        assertEquals(false, park.sbSwitch.isChecked)
        park.root.performClick()
        assertEquals(listOf(zones[1]), tapped)
        // Clicking the switch's container asks to turn Park on. The request is reported as (2,
        // true), and after the refusal the switch is back off.
        park.flSwitch.performClick()
        assertEquals(listOf(2L to true), switched)
        assertEquals(false, park.sbSwitch.isChecked)
    }

    @Test
    fun aRowShowingAnotherZoneReportsNoSwitchForTheZoneItShowedBefore() {
        val context = RuntimeEnvironment.getApplication()
        App.context = context
        val adapter = SafeZoneListAdapter()
        val switched = ArrayList<Long>()
        // Every request is allowed here, so a wrongly fired change for the old zone would be
        // recorded.
        adapter.setCheckedChangeListener { record, _, allow -> switched.add(record.sid); allow(true) }
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        FrameLayout(context).addView(list)
        adapter.bindToRecyclerView(list)
        adapter.setRecords(listOf(zone(1L, "Home", true)))
        // Binding Home first puts its switch on, so the rebinding below has to turn it off.
        row(list, 0)

        // The list is shown again with another zone (the first deleted): its row is bound anew.
        adapter.setRecords(listOf(zone(2L, "Park", false)))
        // Rebinding to Park turns the switch off, and that change is not reported for Home or for
        // Park.
        assertEquals(false, row(list, 0).sbSwitch.isChecked)
        assertEquals(emptyList<Long>(), switched)
    }

    /**
     * The list is 400 px wide by 800 px high. Scrolling alone does not create the view holder; the
     * measure and layout pass does. Without it, findViewHolderForAdapterPosition returns null and
     * `!!` fails.
     */
    private fun row(list: RecyclerView, position: Int): RvItemSafeZoneListBinding {
        list.scrollToPosition(position)
        list.measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 400, 800)
        return RvItemSafeZoneListBinding.bind(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }
}
