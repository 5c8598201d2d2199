package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemBottomDialogBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Bottom item dialogs list their choices with RvBottomItemsAdapter. */
@RunWith(RobolectricTestRunner::class)
class RvBottomItemsAdapterTest {

    /** Rows fill the list's height, so each row is scrolled to and laid out on its own. */
    private fun RecyclerView.holderAt(position: Int): RecyclerView.ViewHolder {
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
        scrollToPosition(position)
        measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        )
        layout(0, 0, 400, 800)
        return findViewHolderForAdapterPosition(position)!!
    }

    @Test
    fun showsEachItemAndReportsTheClickedOne() {
        val rv = RecyclerView(RuntimeEnvironment.getApplication())
        val adapter = RvBottomItemsAdapter(listOf("Take photo", "Choose from album", "Cancel"))
        var clicked = -1
        adapter.setOnItemClickListener { _, _, position -> clicked = position }
        adapter.bindToRecyclerView(rv)
        val texts = (0 until 3).map {
            rv.holderAt(it).itemView.findViewById<TextView>(R.id.tv_text).text.toString()
        }
        assertEquals(listOf("Take photo", "Choose from album", "Cancel"), texts)
        rv.holderAt(1).itemView.performClick()
        assertEquals(1, clicked)
    }

    @Test
    fun bindingAdapterInflatesTheBindingNamedByItsTypeArgument() {
        val rv = RecyclerView(RuntimeEnvironment.getApplication())
        val adapter = object : BaseVBindingQuickAdapter<String, RvItemBottomDialogBinding>(listOf("a", "b")) {
            override fun convert(helper: BaseVBViewHolder<RvItemBottomDialogBinding>, item: String) {
                helper.binding.tvText.text = item.uppercase()
            }
        }
        rv.adapter = adapter
        val holder = rv.holderAt(1) as BaseVBindingQuickAdapter.BaseVBViewHolder<*>
        assertEquals("B", (holder.binding as RvItemBottomDialogBinding).tvText.text.toString())
    }
}
