/*
 * Shows walk friends as pinned title rows and friend rows, with optional multi-selection.
 * HeaderItem entries use the title layout (type 0) and DataItem entries the friend layout (type
 * 1). createBaseViewHolder attaches the matching view binding, which convert later reads back with
 * getBinding. In multi-select mode, tapping a friend row first runs selectionInterceptor, then
 * adds or removes the friend in selectedFriends within maxSelectCount and fires onSelectionChanged
 * or onMaxReached. The callbacks and the limit are read at tap time, so they can be set after
 * binding.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemWalkFriendBinding
import com.rallavex.pawfit.databinding.RvTitleAddPetWalkBinding
import com.rallavex.pawfit.ext.bind
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.HeaderItemEntry
import com.rallavex.pawfit.mvp.ui.view.WalkFriendImageView
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration

/**
 * @描述 walk friends adapter.
 */
class WalkFriendsAdapter(val isMultiSelect: Boolean = false) : BaseMultiItemQuickAdapter<HeaderItemEntry<WalkFriendRecord>, BaseViewHolder>(
    arrayListOf()
) {
    /**
     * Type 0 has to remain the title type, since the pinned-header decoration in
     * bindToRecyclerView is built for item type 0.
     */
    init {
        // item type 1: friend row, item type 0: title row
        addItemType(1, R.layout.rv_item_walk_friend);
        addItemType(0, R.layout.rv_title_add_pet_walk);
    }

    /**
     * Holds the chosen friends across rebinds; as a HashSet, membership and removal depend on
     * WalkFriendRecord's equals and hashCode, and a friend appears at most once.
     */
    var selectedFriends: HashSet<WalkFriendRecord> = hashSetOf()

    /**
     * Maximum selectable count, null means no limit.
     */
    var maxSelectCount: Int? = null

    /**
     * Invoked when a selection is refused because the maximum is reached.
     */
    var onMaxReached: (() -> Unit)? = null

    /**
     * Invoked after the selection changes.
     */
    var onSelectionChanged: (() -> Unit)? = null

    /**
     * Receives the friend and whether it is selected; return false to block the toggle.
     */
    var selectionInterceptor: ((WalkFriendRecord, Boolean) -> Boolean)? = null

    override fun bindToRecyclerView(recyclerView: RecyclerView?) {
        super.bindToRecyclerView(recyclerView)
        // Without a view, only the base binding runs and no header pinning is added.
        if (recyclerView != null) {
            // pin the title rows while scrolling
            recyclerView.addItemDecoration(
                PinnedHeaderItemDecoration.Builder(0)
                    .enableDivider(false)
                    .create()
            );
        }
    }

    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        val holder = super.createBaseViewHolder(parent, layoutResId)
        // Any layout other than the two registered in init throws, so a new item type also needs a
        // case here.
        return when (layoutResId) {
            R.layout.rv_item_walk_friend -> {
                holder.bind(RvItemWalkFriendBinding::bind)
            }
            R.layout.rv_title_add_pet_walk -> {
                holder.bind(RvTitleAddPetWalkBinding::bind)
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: HeaderItemEntry<WalkFriendRecord>?) {
        when (item) {
            is HeaderItemEntry.DataItem<WalkFriendRecord> -> {
                val binding = helper.getBinding<RvItemWalkFriendBinding>()
                val friend = item.value
                // The click listener is reassigned on every bind, so a recycled row always toggles
                // the friend it currently shows.
                if (isMultiSelect) {
                    applyCheckState(binding, friend)
                    binding.root.onClick {
                        // allow call sites to reject toggles before mutating state
                        if (selectionInterceptor?.invoke(friend, selectedFriends.contains(friend)) != false) {
                            if (selectedFriends.contains(friend)) {
                                selectedFriends.remove(friend)
                                onSelectionChanged?.invoke()
                            } else if (selectedFriends.size < (maxSelectCount ?: Int.MAX_VALUE)) {
                                selectedFriends.add(friend)
                                onSelectionChanged?.invoke()
                            } else {
                                onMaxReached?.invoke()
                            }
                            // refresh this row's check mark
                            applyCheckState(binding, friend)
                        }
                    }
                } else {
                    // GONE frees the check mark's space in single-select mode, while
                    // applyCheckState uses INVISIBLE so that selected and unselected rows keep the
                    // same layout.
                    binding.ivCheck.visibility = View.GONE
                }
                // Pet names are joined with slashes, so pets named Rex and Bo show as Rex/Bo; a
                // friend with no pets gets an empty string.
                binding.tvPetsName.text = friend.pets.joinToString( separator = "/" ) { it.name }
                binding.tvUserName.text = friend.name
                binding.tvUserName.setTextColor(darkUtils.getTextPrimaryColor())
                binding.clRoot.setBackgroundColor(darkUtils.getCardColor())
                binding.vDecLine.setBackgroundColor(darkUtils.getDecLineColor())
                binding.tvPetsName.setTextColor(getColor2(darkUtils.pickRes(R.color.colorTextPrimaryBlackAlpha90,R.color.colorPrimaryDark)))
                binding.ivUserHeader.refreshFrom(friend)
            }

            is HeaderItemEntry.HeaderItem<WalkFriendRecord> -> {
                val binding = helper.getBinding<RvTitleAddPetWalkBinding>()
                val title = item.title
                binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
                binding.tvTitle.setBackgroundColor(getColor2(darkUtils.selectRes(R.color.colorBackgroundDark, R.color.colorBackgroundBlack )))
                binding.tvTitle.text = title
            }
            null -> {}
        }
    }

    fun getFriendAt(position: Int): WalkFriendRecord? {
        // Returns null for title rows and for positions outside the data, so callers can pass any
        // adapter position.
        return (data.getOrNull(position) as? HeaderItemEntry.DataItem<WalkFriendRecord>)?.value
    }

    private fun applyCheckState(binding: RvItemWalkFriendBinding, friend: WalkFriendRecord) {
        binding.ivCheck.visibility = if (selectedFriends.contains(friend)) View.VISIBLE else View.INVISIBLE
    }

}
