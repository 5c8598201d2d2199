/*
 * Lists walk report messages in a time-stamped feed. Each row shows the sharing friend's avatar, a
 * title with the walk's start time and a map image, or a loading spinner while the pet data is
 * absent. replaceData and appendData fill the list and track the newest and oldest loaded
 * timestamps. In selection mode each row shows a checkbox, and taps toggle ids in selectedIds
 * instead of opening the item; turning the mode off clears those ids.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.net.Uri
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.RvItemWalkReportBinding
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.formatMillis
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.getMonthDayHourMinPattern
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getYearMonthDayHourMinPattern
import com.rallavex.pawfit.ext.isThisYear
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.ext.isYesterday
import com.rallavex.pawfit.ext.loadFriendImage
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.buildShareReportFileName
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.mvp.model.jsonbean.ReportMessageContent

class WalkReportMessageAdapter : BaseVBindingQuickAdapter<ReportMessageContent, RvItemWalkReportBinding>(arrayListOf()) {
    /**
     * Both bounds start at the opposite extremes, so the first real timestamp always replaces them
     * through max and min.
     */
    var maxLoadedTime = Long.MIN_VALUE
    var minLoadedTime = Long.MAX_VALUE
    val monthDayFormat = newFormat(getString2(com.rallavex.pawfit.R.string.month_day))
    val hourMinFormat = newFormat(getString2(com.rallavex.pawfit.R.string.hour_min_a))
    private val todayTimeFormat = newFormat(getHourMinPattern())
    private val weekTimeFormat = newFormat(getMonthDayHourMinPattern())
    private val olderTimeFormat = newFormat(getYearMonthDayHourMinPattern())
    var clickListener: ((ReportMessageContent)->Unit)? = null
    var selectionMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
            if (!field) {
                selectedIds.clear()
            }
        }
    /**
     * Content ids of the checked rows; the set outlives rebinds and is emptied when selectionMode
     * is turned off.
     */
    val selectedIds = hashSetOf<Long>()
    /**
     * When min is given, later data cannot raise it: with min 1000 and an oldest item at 1500,
     * minLoadedTime stays 1000.
     */
    fun replaceData(data: List<ReportMessageContent>?, min: Long?=null) {
        super.setNewData(data)
        maxLoadedTime = Long.MIN_VALUE
        minLoadedTime = min?:Long.MAX_VALUE
        if (data.isNullOrEmpty()) {
            return
        }
        // The first item is taken as the newest and the last as the oldest, so the data must
        // arrive in descending time order.
        maxLoadedTime = Math.max(data.first().contentTimestamp, maxLoadedTime)
        minLoadedTime = Math.min(data.last().contentTimestamp, minLoadedTime)
    }

    /**
     * The format adds detail as the time gets older: hour and minute for today, the same with a
     * yesterday label, month and day added within this year, and the year added for anything
     * before that.
     */
    fun formatTime(time: Long): String {
        val calendar = calendarFromMillis(time)
        return when {
            calendar.isToday -> {
                todayTimeFormat.formatMillis(time)
            }
            calendar.isYesterday -> {
                String.format(
                    getString2(com.rallavex.pawfit.R.string.message_group_string_format_yesterday),
                    todayTimeFormat.formatMillis(time),
                )
            }
            calendar.isThisYear -> {
                weekTimeFormat.formatMillis(time)
            }
            else -> {
                olderTimeFormat.formatMillis(time)
            }
        }
    }

    /**
     * Both bounds are recomputed from the whole list after appending, so they stay correct even
     * when the appended page is empty.
     */
    fun appendData(newData: List<ReportMessageContent>) {
        addData(newData)
        if (data.isEmpty()) {
            return
        }
        maxLoadedTime = Math.max(data.first().contentTimestamp, maxLoadedTime)
        minLoadedTime = Math.min(data.last().contentTimestamp, minLoadedTime)
    }

    override fun convert(helper: BaseVBViewHolder<RvItemWalkReportBinding>, messageContent: ReportMessageContent) {
        val content = messageContent.messageContent
        helper.binding.tvTime.text = formatTime(content.timeValue)
        // The friend id is read from the record's value map; a missing key and a value that is not
        // a Long both lead to the default avatar.
        val friendId = content.recordValue.values.values["FRIEND_ID"] as? Long
        if (friendId != null) {
            val friend = getCurrentUserRecord().findWalkFriendByUid(friendId)
            val uri = friend?.imageUriWithDefault
            if (friend != null && uri != null) {
                helper.binding.ivUserHeader.let {
                    Glide.with(it)
                        .asDrawable()
                        .apply(RequestOptions().transform(CenterCrop(), CircleCrop()).dontAnimate())
                        .placeholder(com.rallavex.pawfit.R.drawable.ic_default_header_with_bg)
                        .loadFriendImage(friend)
                        .into(it)
                }
            } else {
                helper.binding.ivUserHeader.setImageResource(com.rallavex.pawfit.R.drawable.ic_default_header_with_bg)
            }
        } else {
            helper.binding.ivUserHeader.setImageResource(com.rallavex.pawfit.R.drawable.ic_default_header_with_bg)
        }
        val pet = messageContent.pet
        if (pet != null) {
            val startTime = pet.walkExtras.stat.startTime
            helper.binding.tvReportTitle.text = String.format(
                getString2(com.rallavex.pawfit.R.string.title_live_share_started),
                monthDayFormat.format(startTime),
                hourMinFormat.format(startTime))
            helper.binding.ivMap.visibility = View.VISIBLE
            // Clearing the image first makes the ImageView decode the file again, because it
            // ignores a uri equal to the one it already holds; the background colour shows behind
            // the map.
            helper.binding.ivMap.setImageURI(null)
            helper.binding.ivMap.setBackgroundColor(getDarkUtils().getMapInitColor())
            helper.binding.ivMap.setImageURI(Uri.parse(StoreConstant.shareWalkPathFile(messageContent.buildShareReportFileName()).absolutePath))
            helper.binding.mapLogo.visibility = View.VISIBLE
            helper.binding.tvClickMessage.visibility = View.VISIBLE
            helper.binding.lvLoading.visibility = View.GONE
        } else {
            helper.binding.tvReportTitle.text = ""
            helper.binding.ivMap.visibility = View.GONE
            helper.binding.mapLogo.visibility = View.GONE
            helper.binding.tvClickMessage.visibility = View.GONE
            helper.binding.lvLoading.visibility = View.VISIBLE
            helper.binding.lvLoading.setDuration(500)
            helper.binding.lvLoading.setLoadingDrawable(com.rallavex.pawfit.R.drawable.ic_loading_gray)

        }
        helper.binding.tvTime.setTextColor(getDarkUtils().getTextSecondaryColor())
        helper.binding.tvReportTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        helper.binding.flContent.setBackgroundResource(getDarkUtils().pickRes(com.rallavex.pawfit.R.drawable.bg_item_message_card, com.rallavex.pawfit.R.drawable.bg_dark_round_dp_7_5))
        // Rows are recycled, so the checkbox's visibility and checked state are set on every bind
        // from selectionMode and selectedIds.
        helper.binding.ivSelected.visibility = if (!selectionMode) View.GONE else View.VISIBLE
        helper.binding.ivSelected.isChecked = selectedIds.contains(messageContent.contentId)
        // Outside selection mode a tap on the card opens it through clickListener; in selection
        // mode the tap only toggles the selection.
        helper.binding.flContent.onClick {
            if (!onItemSelectClick(helper.binding, messageContent)) {
                clickListener?.invoke(messageContent)
            }
        }
        // A tap on the row outside the card only toggles the selection and never opens the item.
        helper.binding.root.onClick {
            onItemSelectClick(helper.binding, messageContent)
        }
    }

    /**
     * Rebinds only the first row whose selectedPetId and contentId both match; if no row matches,
     * nothing happens.
     */
    fun refreshItem(messageContent: ReportMessageContent) {
        data.forEachIndexed { index, reportMessageContent ->
            if (reportMessageContent.selectedPetId == messageContent.selectedPetId && reportMessageContent.contentId == messageContent.contentId) {
                notifyItemChanged(index)
                return
            }
        }
    }

    // Toggles the item's selection while in selection mode; returns whether the click was consumed
    private fun onItemSelectClick(binding: RvItemWalkReportBinding, content: ReportMessageContent): Boolean {
        // The checkbox's visibility stands for selection mode here, because convert sets it from
        // selectionMode; the box is flipped in place, so the row is not rebound.
        if (binding.ivSelected.visibility == View.VISIBLE) {
            if (binding.ivSelected.isChecked) {
                selectedIds.remove(content.contentId)
            } else {
                selectedIds.add(content.contentId)
            }
            binding.ivSelected.isChecked = !binding.ivSelected.isChecked
            return true
        }
        return false
    }

    fun selectAll() {
        // Does nothing outside selection mode; ids already in the set are kept once, and the full
        // rebind then shows every box checked.
        if (!selectionMode) {
            return
        }
        data.asSequence()
            .map { it.contentId }
            .toCollection(selectedIds)
        notifyDataSetChanged()
    }
}
