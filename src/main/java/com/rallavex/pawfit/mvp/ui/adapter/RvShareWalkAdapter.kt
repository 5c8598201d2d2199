/*
 * Lists one card per pet, each pairing the pet with a mutable list of friends, and shows that list
 * in a horizontal RvShareItemAdapter nested inside the card. createBaseViewHolder attaches the
 * view binding that convert reads back with getBinding, so the two must stay paired. convert
 * builds the inner rows, reuses or creates the inner adapter for the card's root view, and wires
 * callbacks that edit the friend list or report the pet and friends through onSharePerformed.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemShareWalkBinding
import com.rallavex.pawfit.ext.bind
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.BottomSideItemEntry
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry

class RvShareWalkAdapter :
    BaseMultiItemQuickAdapter<NormalItemEntry<Pair<IWalkPet, MutableList<WalkFriendRecord>>>, BaseViewHolder>(
        arrayListOf()
    ) {
    init {
        addItemType(0, R.layout.rv_item_share_walk)
    }

    // one inner adapter per item view, reused when the view is bound again
    private val rootAdapters = HashMap<View, RvShareItemAdapter>()

    /**
     * Called from an inner footer click with the pet and its current friend list, after any
     * removals made in the card.
     */
    var onSharePerformed: ((IWalkPet, List<WalkFriendRecord>) -> Unit)? = null

    /**
     * Only the share-walk layout is registered, so any other layout id fails with
     * IllegalStateException instead of producing a holder without a binding.
     */
    override
    fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder
            = super.createBaseViewHolder(parent, layoutResId).let { viewHolder ->
        when(layoutResId) {
            R.layout.rv_item_share_walk -> {
                viewHolder.bind {
                    RvItemShareWalkBinding.bind(it)
                }
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }


    override fun convert(
        helper: BaseViewHolder,
        itemEntry: NormalItemEntry<Pair<IWalkPet, MutableList<WalkFriendRecord>>>
    ) {
        val binding = helper.getBinding<RvItemShareWalkBinding>()
        val rootView = binding.root
        binding.rvShareItem.setBackgroundColor(getDarkUtils().getCardColor())
        val pair = itemEntry.data
        val shareAdapter = rootAdapters[rootView]
        // Inner rows are the header, one row per friend and the footer. Two friends give four
        // rows, with friend 0 at inner position 1.
        val items = ArrayList<BottomSideItemEntry<WalkFriendRecord>>().apply {
            add(BottomSideItemEntry.HeaderItem(pair.first))
            pair.second.forEach {
                add(BottomSideItemEntry.DataItem(it))
            }
            add(BottomSideItemEntry.FooterItem())
        }
        // A reused inner adapter gets new data and click handlers for the row bound now.
        if (shareAdapter != null) {
            shareAdapter.onFooterClick = {
                onSharePerformed?.invoke(pair.first, pair.second)
            }
            // The row is removed from pair.second as well as from the inner adapter. This keeps
            // the outer item's list in step, so a later rebind and onSharePerformed both see the
            // removal.
            shareAdapter.onRemoveClick = { position ->
                // the inner list starts with the header item
                pair.second.removeAt(position - 1)
                shareAdapter.remove(position)
            }
            shareAdapter.setNewData(items)
        } else {
            // The layout manager, animation setting and adapter binding are set once per card
            // view, and later binds of that view skip this setup.
            binding.rvShareItem.layoutManager =
                LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)
            binding.rvShareItem.disableChangeAnimations()
            RvShareItemAdapter().apply {
                bindToRecyclerView(binding.rvShareItem)
                setNewData(items)
                rootAdapters[rootView] = this
                onFooterClick = {
                    onSharePerformed?.invoke(pair.first, pair.second)
                }
                onRemoveClick = { position ->
                    // the inner list starts with the header item
                    pair.second.removeAt(position - 1)
                    remove(position)
                }
            }
        }
    }
}
