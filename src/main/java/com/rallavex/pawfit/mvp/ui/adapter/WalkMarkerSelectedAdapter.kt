/*
 * Shows a fixed, grouped list of walk marker choices, with a header row before each group, and
 * reports the marker type the user taps. The rows are built once in the constructor. init
 * registers a layout for each item type, createBaseViewHolder attaches the matching view binding
 * to each new holder, and convert reads that binding back to fill the row. Colors and backgrounds
 * are chosen through getDarkUtils each time a row is bound.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemWalkMarkerBinding
import com.rallavex.pawfit.databinding.RvItemWalkMarkerTitleBinding
import com.rallavex.pawfit.ext.bind
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRvData
import com.rallavex.pawfit.mvp.ui.adapter.mulit.HeaderItemEntry

/**
 * 类描述：选择walk marker rv adapter
 */
class WalkMarkerSelectedAdapter: BaseMultiItemQuickAdapter<HeaderItemEntry<WalkMarkerRvData>, BaseViewHolder>(
    listOf(
        HeaderItemEntry.HeaderItem(getString2(R.string.Activity)),
        HeaderItemEntry.DataItem(WalkMarkerRvData.PEE),
        HeaderItemEntry.DataItem(WalkMarkerRvData.POO),
        HeaderItemEntry.DataItem(WalkMarkerRvData.FOOD),
        HeaderItemEntry.DataItem(WalkMarkerRvData.WATER),
        HeaderItemEntry.HeaderItem(getString2(R.string.Reaction)),
        HeaderItemEntry.DataItem(WalkMarkerRvData.DOG),
        HeaderItemEntry.DataItem(WalkMarkerRvData.CAT),
        HeaderItemEntry.DataItem(WalkMarkerRvData.CHILD),
        HeaderItemEntry.DataItem(WalkMarkerRvData.ADULT),
        HeaderItemEntry.DataItem(WalkMarkerRvData.BIKE),
        HeaderItemEntry.DataItem(WalkMarkerRvData.CAR),
        HeaderItemEntry.DataItem(WalkMarkerRvData.NOISE),
        HeaderItemEntry.DataItem(WalkMarkerRvData.UNKNOWN),
    )
) {

    init {
        // 1: data item, 0: group title
        addItemType(1, R.layout.rv_item_walk_marker)
        addItemType(0, R.layout.rv_item_walk_marker_title)
    }

    /**
     * Read only when a row is tapped, so it can be set at any time; while it is null, taps do
     * nothing.
     */
    var onSelectedListener:((PawfitWalkMarkerType) ->Unit)? = null

    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        val holder = super.createBaseViewHolder(parent, layoutResId)
        // The layout decides which binding is attached. A layout not registered in init throws, so
        // a new item type needs a case here too.
        return when(layoutResId){
            R.layout.rv_item_walk_marker -> holder.bind(RvItemWalkMarkerBinding::bind)
            R.layout.rv_item_walk_marker_title -> holder.bind(RvItemWalkMarkerTitleBinding::bind)
            else -> throw  IllegalStateException()
        }
    }

    override fun convert(helper: BaseViewHolder, item: HeaderItemEntry<WalkMarkerRvData>) {
        if (item is HeaderItemEntry.HeaderItem){
            // The cast relies on createBaseViewHolder having attached the title binding for the
            // title layout. A mismatch between item type and layout would fail here.
            val binding = (helper.getBinding() as RvItemWalkMarkerTitleBinding)
            binding.tvGroupTitle.setText(item.title)
            binding.tvGroupTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        } else if (item is HeaderItemEntry.DataItem){
            val binding = (helper.getBinding() as RvItemWalkMarkerBinding)
            val data = item.value
            binding.clItem.setBackgroundResource(getDarkUtils().selectRes(
                R.drawable.bg_walk_marker_select,
                R.drawable.bg_walk_marker_select_dark))
            binding.ivIcon.setImageDrawable(data.icon())
            // One color state list tints both the icon and the name, so both follow the same view
            // states.
            val colorStateList = ContextCompat.getColorStateList(
                getAppContext(),getDarkUtils().pickColor(
                    R.color.color_click_primary,
                    R.color.color_click_primary_dark))
            binding.ivIcon.imageTintList = colorStateList
            binding.tvName.setText(data.text())
            binding.tvName.setTextColor(colorStateList)
            // The click captures this row's data.type, so the listener receives the marker type
            // and not the row position.
            binding.clItem.onClick {
                onSelectedListener?.invoke(data.type)
            }
        }
    }

}
