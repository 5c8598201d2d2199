/*
 * Shows each walking pet as a card row with its avatar, a live icon and a step count that follows
 * the pet's stat record while the row is bound. bindItem adds a property-change listener to that
 * record and stores an onRecycle callback that removes it, registering the callback in the set
 * held by ClearAdapterImpl. recycle() is called before each bind and again when RecyclerView
 * recycles the view.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemWalkStatusBinding
import com.rallavex.pawfit.ext.BaseClearViewHolderWithBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.WalkPetStatRecord
import com.sxu.shadowdrawable.ShadowDrawable
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

@SuppressLint("SetTextI18n")
class WalkStatusAdapter :
    BaseQuickAdapter<IWalkPet, WalkStatusAdapter.ViewHolder>(R.layout.rv_item_walk_status),
    IClearAdapter {
    override fun convert(helper: ViewHolder, item: IWalkPet) {
        helper.bindItem(item)
    }

    /**
     * Rows of the walk-status layout get a holder that wraps an inflated view binding, which
     * bindItem needs to reach its views.
     */
    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): ViewHolder {
        return if (layoutResId == R.layout.rv_item_walk_status) {
            val binding =
                RvItemWalkStatusBinding.inflate(mLayoutInflater, parent, false)
            ViewHolder(binding)
        } else {
            super.createBaseViewHolder(parent, layoutResId) as ViewHolder
        }
    }

    private val clearAdapter = ClearAdapterImpl()
    /**
     * Recycling the holder here is the point where a row leaving the list is cleared.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    override fun clear() {
        clearAdapter.clear()
    }

    /**
     * The holders add and remove their onRecycle callbacks in this set, so clear() and the holders
     * work on the same collection.
     */
    override fun getCallbacks(): HashSet<() -> Unit> = clearAdapter.getCallbacks()


    inner class ViewHolder(binding: RvItemWalkStatusBinding) : BaseClearViewHolderWithBinding<RvItemWalkStatusBinding>(binding) {

        fun bindItem(pet: IWalkPet) {
            // The holder is recycled before binding because it may be reused for a different pet.
            recycle()
            appDpToPx(7.5f)
                .let {
                    ShadowDrawable.setShadowDrawable(
                        binding.root,
                        darkUtils.getBackgroundColor(),
                        it,
                        getColor2(R.color.colorTripDay),
                        appDpToPx(5f),
                        0,
                        0
                    )
                }
            // The live icon shows only when the walk is shared with at least one friend.
            binding.ivLive.visibility = if (pet.walkExtras.shareFriends.isEmpty()) View.GONE else View.VISIBLE
            binding.tvTotalSteps.setTextColor(darkUtils.getTextPrimaryColor())
            binding.ivPetHeader.run {
                load(pet, pet.walkExtras.online)
            }
            val stat = pet.walkExtras.stat
            // The listener is kept in a local so that the same instance can be removed later.
            val l = PropertyChangeListener {
                updateSteps(binding, stat, it)
            }
            stat.changeSupportOwner.addPropertyChangeListener(l)
            binding.tvSteps.text = "${stat.steps}"
            // Besides detaching the listener, the callback takes itself out of the adapter's set
            // so the set does not keep it after use.
            onRecycle = {
                stat.changeSupportOwner.removePropertyChangeListener(l)
                BaseClearViewHolder.removeOnRecycle(getCallbacks(), onRecycle)
            }
            BaseClearViewHolder.addOnRecycle(getCallbacks(), onRecycle)
        }

        private fun updateSteps(
            rvBinding: RvItemWalkStatusBinding,
            walkStat: WalkPetStatRecord,
            event: PropertyChangeEvent
        ) {
            // The event is ignored and the text is re-read from the record, so any property change
            // refreshes the count.
            rvBinding.tvSteps.text = "${walkStat.steps}"
        }
    }
}
