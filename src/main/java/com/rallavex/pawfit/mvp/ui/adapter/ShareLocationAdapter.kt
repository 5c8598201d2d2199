/*
 * Renders the location-sharing group of the current user as avatars, plus an add tile while there
 * is room. updateShareList reads the user's share status and builds the entries. As host, it makes
 * one entry per friend, with accepted and visible flags taken from the confirmed and visible uid
 * sets, and adds an Append tile when there are fewer than four friends. As a friend, the host
 * alone is shown, accepted and visible; otherwise the list is empty. createBaseViewHolder attaches
 * the view binding for each layout, and convert fills it, routing taps to the onAddClick,
 * onItemClick and onDeleteClick callbacks.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemShareLocationItemAppendBinding
import com.rallavex.pawfit.databinding.RvItemShareLocationItemBinding
import com.rallavex.pawfit.ext.bind
import com.rallavex.pawfit.ext.getBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.ShareLocationItemEntry

class ShareLocationAdapter : BaseMultiItemQuickAdapter<ShareLocationItemEntry, BaseViewHolder>(mutableListOf()) {

    /**
     * Type 1 is a friend entry and type 2 the add tile; these layouts must match the when in
     * createBaseViewHolder, which throws for any other layout.
     */
    init {
        addItemType(1, R.layout.rv_item_share_location_item)
        addItemType(2, R.layout.rv_item_share_location_item_append)
    }

    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        val helper = super.createBaseViewHolder(parent, layoutResId)
        return when(layoutResId) {
            R.layout.rv_item_share_location_item -> {
                helper.bind(RvItemShareLocationItemBinding::bind)
            }
            R.layout.rv_item_share_location_item_append-> {
                helper.bind(RvItemShareLocationItemAppendBinding::bind)
            }
            else -> throw IllegalStateException()
        }
    }

    var onAddClick: (() -> Unit)? = null

    var onDeleteClick: ((user: WalkFriendRecord) -> Unit)? = null

    var onItemClick: ((user: WalkFriendRecord) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: ShareLocationItemEntry) {
        // Counts every entry, the Append tile included, so a host with three friends plus the tile
        // already reaches four and shows delete buttons.
        val full = getData().size >= 4
        if (item is ShareLocationItemEntry.Append) {
            val binding = helper.getBinding<RvItemShareLocationItemAppendBinding>()
            binding.root.findViewById<View>(R.id.fl_add).onClick { onAddClick?.invoke() }
        } else if (item is ShareLocationItemEntry.Data) {
            val data = item.friend
            val isAccept = item.isAccepted
            val isVisible = item.isVisible
            val binding = helper.getBinding<RvItemShareLocationItemBinding>()
            binding.ivUserHeader.refreshFrom(data, false, true)
            binding.tvFriendName.text = data.name
            binding.ivUserHeader.onClick { onItemClick?.invoke(data) }
            // Accepted friends hide the loading overlay and show the accessible icon only when
            // they are not visible; unaccepted friends show the overlay and hide the icon.
            if (isAccept) {
                binding.vLoading.isVisible = false
                binding.lvLoading.isVisible = false
                binding.ivAccessible.isInvisible = isVisible
            } else {
                binding.vLoading.isVisible = true
                binding.lvLoading.isVisible = true
                binding.ivAccessible.isInvisible = true
            }

            if (full) {
                binding.ivDelete.isVisible = true
                binding.ivDelete.onClick { onDeleteClick?.invoke(data) }
            } else {
                binding.ivDelete.isVisible = false
                // The listener is cleared so a reused holder does not keep a delete action from an
                // earlier bind.
                binding.ivDelete.setOnClickListener(null)
            }
        }
    }


    /**
     * Fetched anew through getCurrentUserRecord on every access rather than cached in the adapter.
     */
    val currentUser: UserRecord inline get() = getCurrentUserRecord()

    fun updateShareList() {
        val status = currentUser.shareLocationStatus.status
        if (status is ShareLocationStatus.Status.Host) {
            val friends = status.friends
            val confirmed = status.confirmedUids
            val visible = status.visibleUids
            // Four friends fill the group; below that the add tile goes last. Example: two friends
            // give three entries, two Data entries and one Append.
            val full = friends.size >= 4
            val data = mutableListOf<ShareLocationItemEntry>()
            data.addAll(friends.map {
                ShareLocationItemEntry.Data(
                    friend = it,
                    isAccepted = confirmed.contains(it.uid),
                    isVisible = visible.contains(it.uid),
                )
            })
            if (!full) {
                data.add(ShareLocationItemEntry.Append)
            }
            setNewData(data)
        } else if (status is ShareLocationStatus.Status.Friend) {
            val entry = ShareLocationItemEntry.Data(
                friend = status.host,
                isAccepted = true,
                isVisible = true
            )
            setNewData(listOf(entry))
        } else {
            setNewData(mutableListOf())
        }
    }
}
