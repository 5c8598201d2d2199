package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemMessageCenterBinding
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.ext.formatMillis
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.isThisYear
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.ext.isYesterday
import com.rallavex.pawfit.ext.loadFriendImage
import com.rallavex.pawfit.ext.getMonthDayHourMinPattern
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.getYearMonthDayHourMinPattern
import com.rallavex.pawfit.mvp.model.FontConstant
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import java.util.HashMap
import java.util.HashSet
import kotlin.math.min

class MessageCenterAdapter(
    private val isSearch: Boolean = false,

) : BaseVBindingQuickAdapter<MessageContent, RvItemMessageCenterBinding>() {

    private val timeFormat = newFormat(getHourMinPattern())
    private val weekFormat = newFormat(getMonthDayHourMinPattern())
    private val dateFormat = newFormat(getYearMonthDayHourMinPattern())

    val selectedKeys = HashSet<PetAndMsgType>()
    var isSelectMode = false
        set(value) {
            field = value
            // notifyDataSetChanged only schedules the rebind, so clearing the keys just after it
            // still shows every row unchecked when it is redrawn.
            notifyDataSetChanged()
            if (!field) selectedKeys.clear()
        }
    /**
     * Must be assigned before any row binds while isSearch is false; search rows never read it.
     */
    lateinit var readRecords: HashMap<PetAndMsgType, Long>

    var itemClickListener: ((String, Int, MessageContent) -> Unit)? = null

    /**
     * Oldest loaded timestamp; Long.MAX_VALUE means nothing is loaded yet.
     */
    var minTime = Long.MAX_VALUE

    fun formatMessageTime(time: Long): String {
        val calendar = calendarFromMillis(time)
        // The order of checks matters: on January 1 a message from December 31 hits the yesterday
        // branch before the year check.
        return (if (calendar.isToday) {
            timeFormat.formatMillis(time)
        } else if (calendar.isYesterday) {
            String.format(
                getString2(R.string.message_group_string_format_yesterday),
                timeFormat.formatMillis(time)
            )
        } else if (calendar.isThisYear) {
            weekFormat.formatMillis(time)
        } else dateFormat.formatMillis(time))
    }

    fun appendMessages(
        newData: List<MessageContent>
    ) {
        super.addData(newData)
        if (newData.isNotEmpty()) {
            // The last item of each page is taken as that page's oldest, and min keeps the oldest
            // across all pages.
            minTime = min(newData.last().timeValue, minTime)
        }
    }

    fun clearMessages() {
        setNewData(arrayListOf())
        minTime = Long.MAX_VALUE
    }

    override fun convert(
        helper: BaseVBViewHolder<RvItemMessageCenterBinding>,
        item: MessageContent
    ) {
        val binding = helper.binding
        // Captured at bind time and passed unchanged to itemClickListener when the row is clicked.
        val position = helper.adapterPosition

        // Hidden until a pet is found for the message
        binding.tvPetName.visibility = View.GONE

        binding.tvTitle.text = item.title

        when (item.msgTypeValue) {
            // Friend request message
            30001L -> {
                binding.ivPetHeader.imageView
                    .setImageResource(R.drawable.ic_message_add_friend)
            }

            // Other friend messages show the friend's name and avatar
            30002L,
            30003L -> {
                binding.tvTitle.text = getString2(R.string.Friend)
                // Only a Long value counts; any other type is treated as missing and the default
                // avatar is shown.
                val friendUid = item.recordValue.values.values["FRIEND_ID"] as? Long
                if (friendUid != null) {
                    val friend = getCurrentUserRecord().findWalkFriendByUid(friendUid)
                    var imgPath: String? = null
                    if (friend != null) {
                        imgPath = friend.imageUriWithDefault
                    }
                    if (friend != null && imgPath != null) {
                        // The title falls back to the generic friend label set above unless the
                        // friend and an image path are both found.
                        binding.tvTitle.text = friend.name
                        Glide.with(binding.ivPetHeader.imageView)
                            .asDrawable()
                            .apply(
                                RequestOptions()
                                    .transform(CenterCrop(), CircleCrop())
                                    .dontAnimate()
                            )
                            .placeholder(R.drawable.ic_default_header_with_bg)
                            .loadFriendImage(friend)
                            .into(binding.ivPetHeader.imageView)
                    } else {
                        binding.ivPetHeader.imageView
                            .setImageResource(R.drawable.ic_default_header_with_bg)
                    }
                } else {
                    binding.ivPetHeader.imageView
                        .setImageResource(R.drawable.ic_default_header_with_bg)
                }
            }

            else -> {
                val pet = getCurrentUserRecord().getBasePetById(item.pid)
                if (pet != null) {
                    binding.ivPetHeader.refreshFrom(pet)
                    binding.tvPetName.text = pet.name
                    binding.tvPetName.visibility = View.VISIBLE
                }
            }
        }

        binding.tvTime.text = formatMessageTime(item.timeValue)
        binding.ivSelected.visibility =
            if (isSelectMode) View.VISIBLE else View.GONE
        binding.tvContent.text = item.content
        // Rows are recycled, so the badge is cleared first and shown again only for unread rows.
        binding.flPetHeader.hideBadge()

        val textTimeColor = getDarkUtils().getTextSecondaryColor()
        val textTitleColor = getDarkUtils().getTextPrimaryColor()
        when (isSearch) {
            false -> {
                // With no read record the time is 0, so any message with a positive timestamp
                // counts as unread. For example, a read time of 1000 leaves a message at 1500
                // unread and one at 900 read.
                val readTime = readRecords[item.petAndMsgType] ?: 0L
                if (item.timeValue > readTime) {
                    binding.tvPetName.setTextColor(textTitleColor)
                    binding.tvTitle.setTextColor(textTitleColor)
                    binding.tvContent.setTextColor(textTitleColor)
                    binding.tvPetName.typeface = FontConstant.fontMedium
                    binding.tvTitle.typeface = FontConstant.fontMedium
                    binding.flPetHeader.showBadge(" ")
                } else {
                    binding.tvPetName.typeface = FontConstant.fontRegular
                    binding.tvTitle.typeface = FontConstant.fontRegular
                    binding.tvPetName.setTextColor(textTimeColor)
                    binding.tvTitle.setTextColor(textTimeColor)
                    binding.tvContent.setTextColor(textTimeColor)
                }
            }
            true -> {
                binding.tvPetName.setTextColor(textTitleColor)
                binding.tvTitle.setTextColor(textTitleColor)
                binding.tvContent.setTextColor(textTitleColor)
            }
        }
        binding.tvTime.setTextColor(textTimeColor)

        binding.ivSelected.isChecked = selectedKeys.contains(item.petAndMsgType)

        binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())

        // Toggles the item's selection in select mode; returns true when the click was consumed
        fun RvItemMessageCenterBinding.toggleSelection(
            adapter: MessageCenterAdapter,
            item: MessageContent
        ):
                Boolean {
            // Consumes the click only when the checkbox is shown in select mode; otherwise the
            // click goes to itemClickListener.
            val result = ivSelected.isVisible && adapter.isSelectMode
            if (result) {
                if (ivSelected.isChecked) {
                    adapter.selectedKeys.remove(item.petAndMsgType)
                } else adapter.selectedKeys.add(item.petAndMsgType)
                ivSelected.isChecked = !ivSelected.isChecked
                return true
            }

            return false
        }

        binding.root.onClick {
            val handled = binding.toggleSelection(
                this,
                item
            )
            if (!handled) {
                // Passes the title as currently displayed, which may be the friend's name rather
                // than item.titleValue.
                itemClickListener?.invoke(binding.tvTitle.text?.toString().orEmpty(), position, item)
            }
        }
    }

    fun markAsRead(position: Int) {
        val item = data[position]

        // Messages with the same key and a timestamp at or below this one now show as read; newer
        // ones stay unread.
        readRecords[item.petAndMsgType] = item.timeValue
        notifyItemChanged(position)
    }

    fun setAllSelected() {
        if (isSelectMode) {
            // Adds to the existing keys without clearing them. Rows that share a PetAndMsgType
            // share a single key.
            data.asSequence().map { it.petAndMsgType }.toCollection(selectedKeys)
            notifyDataSetChanged()
        }
    }
}
