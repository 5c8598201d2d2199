/*
 * Binds message items into recycler rows, each with an avatar chosen by message type, a relative
 * timestamp and a content card. maxTime and minTime track the time span of the loaded items:
 * setDataWithMinTime resets them, and appendData and prependData only widen them. All three read
 * the max from the first item and the min from the last item, so the values are right only if the
 * list is in descending time order. In selection mode each row shows a checkbox. Selected message
 * ids live in selectedIds, which convert reads and toggleSelection updates, and turning the mode
 * off clears the set.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemMessageGroupBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.isThisYear
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.ext.isYesterday
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.loadFriendImage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.formatMillis
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.getMonthDayHourMinPattern
import com.rallavex.pawfit.ext.getYearMonthDayHourMinPattern
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent

class MessageGroupAdapter : BaseVBindingQuickAdapter<MessageContent, RvItemMessageGroupBinding>() {

    /**
     * Every row is rebound so that checkboxes appear or disappear. Switching the mode off also
     * drops every selected id.
     */
    var selectMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
            if (!value) {
                selectedIds.clear()
            }
        }

    /**
     * These start as opposite extremes so that the first comparison always takes the item's value.
     */
    var maxTime: Long = Long.MIN_VALUE

    var minTime: Long = Long.MAX_VALUE

    private val timeOnlyFormat = newFormat(getHourMinPattern())

    private val weekFormat = newFormat(getMonthDayHourMinPattern())

    private val dateFormat = newFormat(getYearMonthDayHourMinPattern())

    /**
     * The checks run in order from today to yesterday to this year, and the first match wins. So
     * yesterday's time gets the localized "yesterday" text even when it falls in the previous
     * calendar year. Any other time this year uses the month-day pattern, and older times use the
     * full pattern with the year.
     */
    fun formatTime(time: Long): String {
        val calendar = calendarFromMillis(time)
        return when {
            calendar.isToday -> {
                timeOnlyFormat.formatMillis(time)
            }

            calendar.isYesterday -> {
                getString2(R.string.message_group_string_format_yesterday).format(
                    timeOnlyFormat.formatMillis(time)
                )
            }

            calendar.isThisYear -> {
                weekFormat.formatMillis(time)
            }

            else -> {
                dateFormat.formatMillis(time)
            }
        }
    }

    /**
     * This is a set, so selecting the same id twice has no extra effect.
     */
    val selectedIds = HashSet<Long>()

    var onContentClick: ((MessageContent) -> Unit)? = null

    /**
     * Outside selection mode this does nothing. Ids that are already selected stay selected, and
     * the set absorbs duplicates.
     */
    fun selectAll() {
        if (selectMode) {
            data.asSequence().map { it.midValue }.toCollection(selectedIds)
            notifyDataSetChanged()
        }

    }

    /**
     * A non-null min can only lower minTime. For example, min = 100 with a last item time of 150
     * gives minTime 100. For null or empty data, maxTime stays at Long.MIN_VALUE.
     */
    fun setDataWithMinTime(data: List<MessageContent>?, min: Long? = null) {
        super.setNewData(data)
        maxTime = Long.MIN_VALUE
        minTime = min ?: Long.MAX_VALUE
        if (data.isNullOrEmpty()) {
            return
        }
        maxTime = Math.max(data.first().timeValue, maxTime)
        minTime = Math.min(data.last().timeValue, minTime)
    }

    /**
     * The bounds are recomputed from the whole list's first and last items and then merged with
     * the old values, so they never shrink.
     */
    fun appendData(newData: List<MessageContent>) {
        super.addData(newData)
        if (data.isEmpty()) {
            return
        }
        maxTime = Math.max(data.first().timeValue, maxTime)
        minTime = Math.min(data.last().timeValue, minTime)
    }

    /**
     * This matches appendData, but the new items go in at index 0.
     */
    fun prependData(newData: List<MessageContent>) {
        super.addData(0, newData)
        if (data.isEmpty()) {
            return
        }
        maxTime = Math.max(data.first().timeValue, maxTime)
        minTime = Math.min(data.last().timeValue, minTime)
    }

    /**
     * Rows are recycled, so the pending image load, the text and the background are cleared first.
     * This stops the previous item's avatar from showing on this row.
     */
    override fun convert(helper: BaseVBViewHolder<RvItemMessageGroupBinding>, item: MessageContent) {
        val holderView = helper.binding
        Glide.with(holderView.ivPetHeader.imageView).clear(holderView.ivPetHeader.imageView)
        holderView.ivPetHeader.setText(null)
        holderView.ivPetHeader.ivBg.background = null
        when (item.msgTypeValue) {
            30001L -> {
                // 添加朋友提示
                holderView.ivPetHeader.imageView.setImageResource(R.drawable.ic_message_add_friend)
            }

            // The friend id comes from the record's values under FRIEND_ID. A missing or non-Long
            // value shows the default header.
            30003L, 30002L -> {
                // 好友相关消息，显示好友头像
                val friendId = item.recordValue.values.values["FRIEND_ID"] as? Long
                if (friendId == null) {
                    holderView.ivPetHeader.imageView.setImageResource(R.drawable.ic_user_header_bg)
                } else {
                    val friend = getCurrentUserRecord().findWalkFriendByUid(friendId)
                    val imageUri = friend?.imageUriWithDefault
                    if (friend == null || imageUri == null) {
                        holderView.ivPetHeader.imageView.setImageResource(R.drawable.ic_user_header_bg)
                    } else {
                        Glide.with(holderView.ivPetHeader.imageView).asDrawable().apply(
                            RequestOptions().transform(
                                CenterCrop(),
                                CircleCrop()
                            ).dontAnimate()
                        ).placeholder(R.drawable.ic_default_header_with_bg)
                            .loadFriendImage(friend).into(holderView.ivPetHeader.imageView)
                    }
                }
            }

            else -> {
                // All other types show the header of the pet with the item's pid, or the default
                // header if that pet is not found.
                val base = getCurrentUserRecord().getBasePetById(item.pid)
                if (base != null) {
                    holderView.ivPetHeader.refreshFrom(base)
                } else {
                    holderView.ivPetHeader.imageView.setImageResource(R.drawable.ic_user_header_bg)
                }
            }
        }
        // Colours are reapplied on every bind so that each row follows the current dark-mode
        // setting.
        holderView.tvTime.setTextColor(getDarkUtils().getTextSecondaryColor())
        holderView.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        holderView.tvContent.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_item_message_card, R.drawable.bg_dark_round_dp_7_5
            )
        )
        holderView.tvTime.text = formatTime(item.timeValue)
        holderView.ivSelected.visibility = if (selectMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holderView.guideline4.visibility = if (selectMode) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The checkbox state comes from selectedIds, not from the recycled view, so selections
        // survive rebinding.
        holderView.ivSelected.isChecked = selectedIds.contains(item.midValue)
        holderView.tvContent.text = item.content

        // The callback is read at bind time, so reassigning onContentClick affects only rows bound
        // afterwards.
        val block = onContentClick
        // In selection mode a tap toggles the check. Otherwise it opens the content through the
        // callback.
        holderView.tvContent.onClick {
            if (!holderView.toggleSelection(item)) {
                block?.invoke(item)
            }
        }
        // Tapping this area only toggles the check. It never calls onContentClick.
        holderView.vTouchScreen.onClick {
            holderView.toggleSelection(item)
        }

    }

    // 返回 true 表示点击已用于切换勾选
    private fun RvItemMessageGroupBinding.toggleSelection(item: MessageContent) = run {
        // Selection mode is read from the checkbox's visibility, which convert sets from
        // selectMode.
        if (ivSelected.visibility == View.VISIBLE) {
            // 选择模式，切换勾选状态
            if (ivSelected.isChecked) {
                selectedIds.remove(item.midValue)
            } else {
                selectedIds.add(item.midValue)
            }
            // The view is flipped directly without a rebind, and it stays in step with
            // selectedIds.
            ivSelected.isChecked = !ivSelected.isChecked
            true
        } else {
            false
        }
    }
}
