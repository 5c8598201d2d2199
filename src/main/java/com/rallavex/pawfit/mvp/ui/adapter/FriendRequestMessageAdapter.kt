/*
 * Lists friend-request messages, each with the sender's name, ID, avatar and an agree button. The
 * button's state comes from the message's stored AGREE value or, failing that, from the user's
 * friend list. In selection mode each row shows a checkbox, and a tap toggles that row's message
 * ID in selectedIds instead of calling selectListener. setMessages replaces the rows and
 * appendMessages adds to them; both drop messages that FriendRequestMessgeContent.parse turns into
 * null and track the newest and oldest message times in maxTime and minTime.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.Color
import android.view.View
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.RvItemFriendRequestMessageBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessgeContent
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class FriendRequestMessageAdapter(private val user: UserRecord) : BaseVBindingQuickAdapter<FriendRequestMessgeContent, RvItemFriendRequestMessageBinding>() {

    companion object {

        // while the checkbox is shown a click toggles the selection instead of running the item action
        private fun toggleSelection(binding: RvItemFriendRequestMessageBinding, adapter: FriendRequestMessageAdapter, content: MessageContent): Boolean {
            // The checkbox visibility stands in for selection mode here, because convert shows the
            // checkbox only when selectionMode is true. The method returns true when the tap was
            // used for selection.
            if (binding.ivSelected.visibility == View.VISIBLE) {
                if (binding.ivSelected.isChecked) {
                    adapter.selectedIds.remove(content.messageId)
                } else {
                    adapter.selectedIds.add(content.messageId)
                }
                binding.ivSelected.isChecked = !binding.ivSelected.isChecked
                return true
            }
            return false
        }
    }

    var selectionMode: Boolean = false
        set(value) {
            field = value
            // notifyDataSetChanged only schedules the rebind for the next layout pass, so clearing
            // the set right after still has every row drawn unchecked when selection mode is
            // turned off.
            notifyDataSetChanged()
            if (!field) {
                selectedIds.clear()
            }
        }

    /**
     * Keyed by messageId rather than by position, so a selection stays with its message when rows
     * are rebound.
     */
    val selectedIds = hashSetOf<Long>()

    /**
     * Both bounds start at the opposite extreme, so the first coerce call takes the real message
     * time.
     */
    var maxTime = Long.MIN_VALUE
    var minTime = Long.MAX_VALUE

    override fun convert(
        helper: BaseVBViewHolder<RvItemFriendRequestMessageBinding>,
        messgeContent: FriendRequestMessgeContent
    ) {
        helper.binding.apply {
            val content = messgeContent.content
            val data = messgeContent.message
            clItem.setBackgroundColor(getDarkUtils().getCardColor())
            vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())
            tvName.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvPawfitId.setTextColor(getDarkUtils().getTextAlpha60Color())
            tvName.text = data.name
            tvPawfitId.text = String.format(getString2(R.string.content_pawfit_id), data.pawfitId)
            ivSelected.visibility = if (!selectionMode) View.GONE else View.VISIBLE
            val header = data.imageUri?.let {
                StoreConstant.toAbsoluteUrl(it)
            }
            loadUserHeader(this, header)
            ivSelected.isChecked = selectedIds.contains(content.messageId)
            // A stored AGREE value is used only when it is a Boolean. A missing value or one of
            // another type falls back to whether the sender's friendId is already in the user's
            // friend list.
            val isAgreed = (content.recordValue.values.values["AGREE"] as? Boolean) ?: user.friendIds.contains(data.friendId)
            if (isAgreed) {
                tvAgree.text = getString2(R.string.Agreed)
                tvAgree.setTextColor(getDarkUtils().getTextAlpha60Color())
                tvAgree.background = null
            } else {
                tvAgree.text = getString2(R.string.choice_agree)
                tvAgree.setTextColor(Color.WHITE)
                tvAgree.background = getDrawableRes(R.drawable.bg_primary_round_4dp)
            }
            tvAgree.onClick {
                if (toggleSelection(helper.binding, this@FriendRequestMessageAdapter, content).not()) {
                    selectListener?.invoke(messgeContent, isAgreed)
                }
            }
            // Unlike the agree button, tapping the row outside selection mode does nothing for a
            // request that has not been agreed.
            root.onClick {
                if (toggleSelection(helper.binding, this@FriendRequestMessageAdapter, content).not()) {
                    if (isAgreed) {
                        selectListener?.invoke(messgeContent, isAgreed)
                    }
                }
            }
        }
    }

    fun loadUserHeader(
        binding: RvItemFriendRequestMessageBinding,
        header: String?,
    ) {
        // A null or empty URL shows the default avatar without calling Glide.
        if (header.isNullOrEmpty()) {
            binding.ivUserHeader.setImageResource(R.drawable.ic_user_default_header)
        } else {
            GlideImageLoader.load(
                binding.ivUserHeader,
                GlideResource(header),
                GlideImageOptions().also {
                    it.transform(CircleCrop(), CenterCrop())
                },
            )
        }
    }

    fun setMessages(data: List<MessageContent>?, min: Long? = null) {
        // Messages that parse to null are dropped from the rows, but the time bounds below still
        // come from the first and last entries of the unparsed list.
        super.setNewData(data?.mapNotNull { FriendRequestMessgeContent.parse(it) })
        maxTime = Long.MIN_VALUE
        // A given min is a starting bound that the last message's time can only lower.
        minTime = min ?: Long.MAX_VALUE
        if (data.isNullOrEmpty()) {
            return
        }
        // With min = 500 and message times running 900 down to 300, maxTime becomes 900 and
        // minTime 300.
        maxTime = maxTime.coerceAtLeast(data.first().time)
        minTime = minTime.coerceAtMost(data.last().time)
    }

    fun appendMessages(newData: List<MessageContent>) {
        // Bounds use the parsed items; maxTime can only grow and minTime only shrink, and an empty
        // list leaves both unchanged.
        super.addData(newData.mapNotNull { FriendRequestMessgeContent.parse(it) })
        if (data.isEmpty()) {
            return
        }
        // Reads the first and last rows of the whole adapter data after the append, not just of
        // newData.
        maxTime = maxTime.coerceAtLeast(data.first().content.time)
        minTime = minTime.coerceAtMost(data.last().content.time)
    }

    fun markAgreed(friendId: Long) {
        var index = 0
        // Every row with this friendId is updated, so several requests from one sender all show as
        // agreed. convert then reads the stored true before it checks the friend list.
        data.forEach {
            val content = it.content
            val data = it.message
            if (data.friendId == friendId) {
                content.recordValue.values.values["AGREE"] = true
                notifyItemChanged(index)
            }
            index++
        }
    }

    var selectListener: ((FriendRequestMessgeContent, Boolean) -> Unit)? = null

    fun setAllSelected() {
        if (!selectionMode) {
            return
        }
        // Adds to any IDs already selected. Outside selection mode the call returns early and does
        // nothing.
        data.mapTo(selectedIds) { it.content.messageId }
        notifyDataSetChanged()
    }
}
