package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.pawfit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bottom sheet's item list: one text row per entry, a tap reports the entry's position. */
@RunWith(RobolectricTestRunner::class)
class RvBottomItemsAdapterTest {
    @Test
    fun showsEachEntryAndReportsTheTappedRowAndShowsTheEmptyViewWithoutEntries() {
        val context = RuntimeEnvironment.getApplication()
        val items = mutableListOf<CharSequence>("Walk", "Trip", "Share")
        val adapter = RvBottomItemsAdapter(items)
        var clicked = -1
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int -> clicked = position }
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        adapter.bindToRecyclerView(list)
        layout(list)
        val texts = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_text).text.toString() }
        assertEquals(listOf("Walk", "Trip", "Share"), texts)
        list.getChildAt(2).performClick()
        assertEquals(2, clicked)

        val empty = TextView(context).apply { text = "none" }
        adapter.setEmptyView(empty)
        adapter.setNewData(mutableListOf())
        layout(list)
        assertEquals(1, list.childCount)
        assertEquals(empty, (list.getChildAt(0) as FrameLayout).getChildAt(0))
    }

    private fun layout(list: RecyclerView) {
        list.measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 400, 800)
    }
}
