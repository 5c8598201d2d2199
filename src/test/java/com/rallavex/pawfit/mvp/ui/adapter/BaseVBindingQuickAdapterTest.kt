package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.databinding.RvItemBottomDialogBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** About fifty list adapters make their rows through BaseVBindingQuickAdapter. */
@RunWith(RobolectricTestRunner::class)
class BaseVBindingQuickAdapterTest {

    @Test
    fun rowsAreInflatedFromTheBindingNamedByTheTypeArgument() {
        val context = RuntimeEnvironment.getApplication()
        val rv = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        rv.adapter = object : BaseVBindingQuickAdapter<String, RvItemBottomDialogBinding>(listOf("a", "b")) {
            override fun convert(helper: BaseVBViewHolder<RvItemBottomDialogBinding>, item: String) {
                helper.binding.tvText.text = item.uppercase()
            }
        }
        // Each row fills the list (match_parent), so the second row is scrolled to.
        rv.scrollToPosition(1)
        rv.measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        )
        rv.layout(0, 0, 400, 800)
        val holder = rv.findViewHolderForAdapterPosition(1) as BaseVBindingQuickAdapter.BaseVBViewHolder<*>
        assertEquals("B", (holder.binding as RvItemBottomDialogBinding).tvText.text.toString())
    }
}
