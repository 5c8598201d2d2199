/*
 * Shows search tags as chips that wrap in rows, and reports the tapped tag's text to a listener.
 * The items property reads from and writes to the adapter's data, and applyTheme recolors the
 * title and redraws the chips.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.rallavex.pawfit.databinding.ViewSearchMessageEmptyBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.ui.adapter.SeacrhMessageTagAdapter
import com.library.flowlayout.SpaceItemDecoration

class SearchMessageEmptyView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attr, defStyle),
    IThemeView {


    private val binding = ViewSearchMessageEmptyBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = SeacrhMessageTagAdapter()
    private var onTextClickListener: ((String) -> Unit)? = null

    /**
     * Setting this replaces the whole list in the adapter; getting it returns the adapter's
     * current data.
     */
    var items: List<String>
        get() = adapter.data
        set(value) {
            adapter.setNewData(value)
        }

    init {
        // This adds 5dp spacing between chips; the flexbox manager wraps them into rows from left
        // to right.
        binding.rvSearchTag.addItemDecoration(SpaceItemDecoration(viewDpToPxEdit(5F)))
        binding.rvSearchTag.apply {
            layoutManager = FlexboxLayoutManager(binding.rvSearchTag.context).apply {
                flexDirection = FlexDirection.ROW
            }
        }
        adapter.bindToRecyclerView(binding.rvSearchTag)
        // The tapped position indexes into items, the same list the adapter shows. Taps are
        // ignored until a listener is set.
        adapter.setOnItemMultiClickListener { adapter, view, position ->
            onTextClickListener?.invoke(items[position])
        }

    }

    /**
     * The title color is reapplied on every call. Only on a theme change (isInit false) are all
     * rows rebound, so the chips pick up the new colors.
     */
    override fun applyTheme(isInit: Boolean) {
        binding.tvSearchTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
    }

    fun setOnTextClickListener(listener: (String) -> Unit) {
        onTextClickListener = listener
    }

}
