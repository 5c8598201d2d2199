/*
 * Feeds the live location sharing list, with two item types: friend rows and a trailing add
 * button. updateData rebuilds the whole list from the current user's share status.
 * createBaseViewHolder attaches a ViewBinding per layout, which convert later fetches with
 * getBinding. convert reads the share status again on every bind to decide whether friend rows
 * offer deletion. Clicks are forwarded to the nullable callbacks, so an unset callback makes that
 * click do nothing.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemShareLocationItemAppendBinding
import com.rallavex.pawfit.databinding.RvItemShareLocationItemBinding
import com.rallavex.pawfit.ext.bind
import com.rallavex.pawfit.ext.getBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.ShareLocationItemEntry

class ShareLocationAdapter :
    BaseMultiItemQuickAdapter<ShareLocationItemEntry, BaseViewHolder>(ArrayList()) {
    var onHeaderClick: ((friend: WalkFriendRecord) -> Unit)? = null
    var onDeleteClick: ((friend: WalkFriendRecord) -> Unit)? = null
    var onAddClick: (() -> Unit)? = null

    /**
     * The adapter picks a layout from the item type each entry reports, so these numbers pair the
     * entry types with their layouts.
     */
    init {
        // 1: 好友项, 2: 添加按钮
        addItemType(1, R.layout.rv_item_share_location_item)
        addItemType(2, R.layout.rv_item_share_location_item_append)
    }

    /**
     * Read fresh on every access, so convert and updateData both see the latest share status.
     */
    val currentUser: UserRecord
        get() = getCurrentUserRecord()

    /**
     * 为每种布局绑定对应的 ViewBinding
     */
    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        // The binding attached here is what getBinding retrieves in convert, so each layout needs
        // its matching binding class.
        val vh = super.createBaseViewHolder(parent, layoutResId)

        return when (layoutResId) {
            R.layout.rv_item_share_location_item -> {

                vh.bind(RvItemShareLocationItemBinding::bind)
            }
            R.layout.rv_item_share_location_item_append -> {

                vh.bind(RvItemShareLocationItemAppendBinding::bind)
            }
            else -> {
                // Any layout other than the two registered ones throws.
                throw IllegalStateException()
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ShareLocationItemEntry) {
        val status = currentUser.shareLocationStatus.status
        // Only a host sees delete icons on friend rows.
        val hasDelete = status is ShareLocationStatus.Status.Host

        if (item is ShareLocationItemEntry.Append) {
            val binding = helper.getBinding<RvItemShareLocationItemAppendBinding>()
            // Rebinding a recycled holder replaces the previous click listener.
            binding.root.findViewById<View>(R.id.fl_add).onClick {
                onAddClick?.invoke()
            }

            // pickColor and selectRes choose between the light and dark variants.
            binding.flAdd.setBackgroundColor(
                getDarkUtils().pickColor(
                    Color.parseColor("#FFFAFAFA"),
                    getColor2(R.color.colorCardDark)
                )
            )
            binding.ivAppendShareLocation.setImageResource(
                getDarkUtils().selectRes(
                    R.drawable.ic_append_share_location,
                    R.drawable.ic_append_share_location_dark
                )
            )
            binding.tvAdd.setTextColor(getDarkUtils().highlightTextColor())
        } else if (item is ShareLocationItemEntry.Data) {
            // Destructuring follows component order: friend, then isAccepted, then isVisible.
            val (friend, isAccepted, isVisible) = item

            val binding = helper.getBinding<RvItemShareLocationItemBinding>()
            binding.ivUserHeader.refreshFrom(friend)
            binding.tvFriendName.setTextColor(getDarkUtils().getTextPrimaryColor())
            binding.tvFriendName.text = friend.name
            // 头像点击回调
            binding.ivUserHeader.onClick {
                onHeaderClick?.invoke(friend)
            }

            // Accepted and not visible shows the accessible icon; accepted and visible hides it; a
            // pending friend shows the loading views and hides the icon.
            if (isAccepted) {
                binding.vLoading.visibility = View.GONE
                binding.lvLoading.visibility = View.GONE
                binding.ivAccessible.visibility = if (!isVisible) View.VISIBLE else View.INVISIBLE
            } else {
                binding.vLoading.visibility = View.VISIBLE
                binding.lvLoading.visibility = View.VISIBLE
                binding.ivAccessible.visibility = View.INVISIBLE
            }
            if (hasDelete) {
                binding.ivDelete.visibility = View.VISIBLE
                binding.ivDelete.onClick {
                    onDeleteClick?.invoke(friend)
                }
            } else {
                binding.ivDelete.visibility = View.GONE
                // The listener is cleared because a recycled holder may still carry one from an
                // earlier host bind.
                binding.ivDelete.setOnClickListener(null)
            }
        }
    }

    /**
     * 如果自己处于 Host, 显示所有好友, 好友少于 4 个时末尾再加一个添加按钮
     * 如果自己处于 Friend, 则只显示 host
     */
    fun updateData() {
        val shareLocationStatus = currentUser.shareLocationStatus.status

        // Example: 2 friends give 2 rows plus the add button, 3 items in all; 4 friends give 4
        // rows and no add button.
        if (shareLocationStatus is ShareLocationStatus.Status.Host) {
            val friends = shareLocationStatus.friends
            val confirmedUids = shareLocationStatus.confirmedUids
            val visibleUids = shareLocationStatus.visibleUids

            val count = friends.count()

            val data = ArrayList<ShareLocationItemEntry>()
            data.addAll(friends.map {
                ShareLocationItemEntry.Data(
                    it,
                    confirmedUids.contains(it.uid),
                    visibleUids.contains(it.uid)
                )
            })
            // 判定是否需要添加一个新增按钮
            if (count < 4) {
                data.add(ShareLocationItemEntry.Append)
            }
            setNewData(data)
        } else if (shareLocationStatus is ShareLocationStatus.Status.Friend) {
            setNewData(
                mutableListOf<ShareLocationItemEntry>(
                    ShareLocationItemEntry.Data(
                        shareLocationStatus.host,
                        isAccepted = true,
                        isVisible = true
                    )
                )
            )
        } else {
            // Any other status clears the list.
            setNewData(ArrayList())
        }
    }

}
