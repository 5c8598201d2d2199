/*
 * Renders a mixed list of live-share messages in two layouts: item type 1 is a report card with a
 * friend avatar, a start title and a map image read from a local file, and item type 0 is a
 * message bubble that shows an ended title or a loading animation. The adapter keeps selection
 * state (selectMode and selectedIds) that each ViewHolder reads when binding and changes on taps.
 * It also tracks the newest and oldest message times through appendData and setDataWithMinTime. A
 * tap on a row goes to selection while the checkbox is visible, and only otherwise does a card tap
 * reach itemClickListener.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.buildLiveShareFileName
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.findWalkFriendByUid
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
import com.rallavex.pawfit.mvp.model.jsonbean.LiveShareMessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.ui.view.HeaderImageView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashSet

import name.gudong.loading.LoadingView

class LiveShareMessageAdapter : BaseMultiItemQuickAdapter<LiveShareMessageContent, LiveShareMessageAdapter.ViewHolder>(
    ArrayList()
) {
    /**
     * Used for both today and yesterday times; yesterday adds a localized prefix around the same
     * hour-minute text.
     */
    private val todayTimeFormat: SimpleDateFormat = newFormat(getHourMinPattern())
    private val thisYearFormat: SimpleDateFormat = newFormat(getMonthDayHourMinPattern())
    private val fullDateFormat: SimpleDateFormat = newFormat(getYearMonthDayHourMinPattern())
    /**
     * These two formats build the started and ended titles from a millisecond time.
     */
    val monthDayFormat: SimpleDateFormat = newFormat(getString2(R.string.month_day))
    val timeOnlyFormat: SimpleDateFormat = newFormat(getHourMinPattern())
    /**
     * Bounds start at opposite extremes so the first real value always replaces them; only the
     * first and last items are compared, so they match the true range only when the data is
     * ordered newest first.
     */
    var maxTime = Long.MIN_VALUE
    var minTime = Long.MAX_VALUE
    val selectedIds: HashSet<Long> = hashSetOf()
    /**
     * Rebinds every row so the checkboxes show or hide; leaving select mode also drops all
     * selected ids.
     */
    var selectMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
            if (value.not()) {
                selectedIds.clear()
            }
        }
    /**
     * Called only from a report card tap made while the checkbox is hidden.
     */
    var itemClickListener: ((LiveShareMessageContent) -> Unit)?= null
    init {
        // item type 1: live share report card, item type 0: plain message
        addItemType(1, R.layout.rv_item_walk_report)
        addItemType(0, R.layout.rv_item_message_group)
    }

    /**
     * The bounds are recomputed from the whole list's ends, not just newData; e.g. maxTime 500
     * with a first item at 800 gives 800.
     */
    fun appendData(newData: List<LiveShareMessageContent>) {
        super.addData(newData)
        // first() and last() would throw on an empty list.
        if (data.isEmpty()) {
            return
        }
        maxTime = kotlin.math.max(
            data.first().messageContent.timeValue ,
            maxTime
        )
        minTime = kotlin.math.min(
            data.last().messageContent.timeValue ,
            minTime,
        )
    }

    override fun convert(helper: ViewHolder, item: LiveShareMessageContent) {
        helper.bindData(item)
    }


    /**
     * Linear scan by messageId; only the first match is rebound, and an unknown id does nothing.
     */
    fun updateItem(messageContent: LiveShareMessageContent) {
        data.forEachIndexed { index, page ->
            if (page.messageId == messageContent.messageId) {
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Does nothing outside select mode; ids that are already selected are absorbed by the set.
     */
    fun setAllSelected() {
        if (selectMode) {
            selectedIds.addAll(data.asSequence().map {
                it.messageId
            })
            notifyDataSetChanged()
        }
    }
    /**
     * Resets both bounds before folding in the new data; e.g. min 1000 with a last item at 1500
     * keeps 1000, and a last item at 900 gives 900.
     */
    fun setDataWithMinTime(data: List<LiveShareMessageContent>?, min: Long? = null) {
        super.setNewData(data)
        this.maxTime = Long.MIN_VALUE
        this.minTime = min ?: Long.MAX_VALUE
        // With null or empty data the reset values stay: maxTime at MIN_VALUE and minTime at min
        // or MAX_VALUE.
        if (data.isNullOrEmpty()) {
            return
        }
        maxTime = kotlin.math.max(
            this.data.first().messageContent.timeValue ,
            maxTime
        )
        minTime = kotlin.math.min(
            this.data.last().messageContent.timeValue ,
            minTime,
        )
    }

    inner class ViewHolder(private val rootView: View) : BaseViewHolder(rootView) {
        /**
         * Returns true when the tap was taken as selection, which is only when the box is visible;
         * the id is added or removed by the box's current state before the box flips.
         */
        private fun toggleSelected(box: CheckBox, adapter: LiveShareMessageAdapter, content: LiveShareMessageContent): Boolean {
            if (box.visibility == View.VISIBLE) {
                if (box.isChecked) {
                    adapter.selectedIds.remove(content.messageId)
                } else {
                    adapter.selectedIds.add(content.messageId)
                }
                box.isChecked = box.isChecked.not()
                return true
            } else {
                return false
            }
        }
        /**
         * Checks today, then yesterday, then this year, and falls back to the full date with the
         * year.
         */
        private fun formatTime(time: Long) : String {
            val calendar = calendarFromMillis(time)
            return if (calendar.isToday) {
                todayTimeFormat.formatMillis(time)
            } else if (calendar.isYesterday) {
                String.format(getString2(R.string.message_group_string_format_yesterday), todayTimeFormat.formatMillis(time))
            } else if (calendar.isThisYear) {
                thisYearFormat.formatMillis(time)
            } else {
                fullDateFormat.formatMillis(time)
            }
        }
        fun bindData(liveShareMessageContent: LiveShareMessageContent) {
            val content = liveShareMessageContent.messageContent
            rootView.findViewById<TextView>(R.id.tv_time).let { view ->
                view.text = formatTime(content.timeValue)
                view.setTextColor(getDarkUtils().getTextSecondaryColor())
            }

            rootView.findViewById<CheckBox>(R.id.iv_selected).let { box ->
                box.visibility = if (selectMode) View.VISIBLE else View.GONE
                box.isChecked = selectedIds.contains(liveShareMessageContent.messageId)
                // Set on each bind because views are recycled; the Boolean result is ignored, so
                // outside select mode a tap on the root does nothing.
                rootView.onClick {
                    toggleSelected(box, this@LiveShareMessageAdapter, liveShareMessageContent)
                }
                // The toggle is passed as a lambda so the card's own click can try selection
                // before it opens the item.
                if (liveShareMessageContent.itemType == 1) {
                    bindLive(liveShareMessageContent) {
                         toggleSelected(box, this@LiveShareMessageAdapter, liveShareMessageContent)
                    }
                } else {
                    bindMessage(liveShareMessageContent)
                }
            }
        }

        fun bindMessage(liveShareMessageContent: LiveShareMessageContent) {
            val content = liveShareMessageContent.messageContent
            rootView.findViewById<HeaderImageView>(R.id.iv_pet_header).let { headerImageView ->
                val imageView = headerImageView.imageView
                loadHeader(content, imageView)
            }

            rootView.findViewById<View>(R.id.tv_content)?.let {
                it.setBackgroundResource(getDarkUtils().selectRes(R.drawable.bg_item_message_card,
                    R.drawable.bg_dark_round_dp_7_5
                ))
            }
            rootView.findViewById<TextView>(R.id.tv_content)?.let {
                it.setTextColor(getDarkUtils().getTextPrimaryColor())
            }
            // A null outgoing flag counts as false and shows the loading state.
            if (liveShareMessageContent.outgoing == true) {
                val time = content.timeValue
                rootView.findViewById<TextView>(R.id.tv_content).text = String.format(getString2(R.string.title_live_share_ended), monthDayFormat.format(time), timeOnlyFormat.format(time))
                rootView.findViewById<LoadingView>(R.id.lv_loading).let { loadingView ->
                    loadingView.visibility = View.GONE
                }
            } else {
                // A run of spaces keeps the bubble from collapsing while the loading animation
                // stands in for the title.
                rootView.findViewById<TextView>(R.id.tv_content).text = "                      "
                rootView.findViewById<LoadingView>(R.id.lv_loading).let { loadingView ->
                    loadingView.visibility = View.VISIBLE
                    loadingView.setDuration(500)
                    loadingView.setLoadingDrawable(R.drawable.ic_loading_gray)
                }
            }

        }

        fun bindLive(liveShareMessageContent: LiveShareMessageContent, checkItemSelected: () -> Boolean) {
            val content = liveShareMessageContent.messageContent
            rootView.findViewById<ImageView>(R.id.iv_user_header).let { imageView ->
                loadHeader(content, imageView)
            }

            rootView.findViewById<View>(R.id.fl_content)?.let {
                it.setBackgroundResource(getDarkUtils().selectRes(R.drawable.bg_item_message_card,
                    R.drawable.bg_dark_round_dp_7_5
                ))
            }
            rootView.findViewById<View>(R.id.fl_content).onClick {
                if (!checkItemSelected()) {
                    itemClickListener?.invoke(liveShareMessageContent)
                }
            }
            rootView.findViewById<TextView>(R.id.tv_report_title)?.let {
                it.setTextColor(getDarkUtils().getTextPrimaryColor())
            }

            // localId is treated as a millisecond time for the started title.
            liveShareMessageContent.localId?.let { localId ->
                rootView.findViewById<TextView>(R.id.tv_report_title).let { view ->
                    view.text = String.format(getString2(R.string.title_live_share_started), monthDayFormat.format(localId), timeOnlyFormat.format(localId))
                }
            }
            rootView.findViewById<ImageView>(R.id.iv_map).let { imageView ->
                imageView.setBackgroundColor(getDarkUtils().getMapInitColor())
                // ImageView skips reloading when given the same URI again, so clearing it first
                // forces the file to be read again.
                imageView.setImageURI(null)
                imageView.setImageURI(Uri.fromFile(StoreConstant.liveShareFile(liveShareMessageContent.buildLiveShareFileName())))
            }
        }

        /**
         * Falls back to the default drawable when FRIEND_ID is missing or not a Long, the friend
         * is not found, or the friend has no image URI.
         */
        fun loadHeader(messageContent: MessageContent, imageView: ImageView) {
            val friendId = messageContent.recordValue.values.values["FRIEND_ID"] as? Long
            if (friendId != null) {
                val friendRecord = getCurrentUserRecord().findWalkFriendByUid(friendId)
                val uri: String? = friendRecord?.imageUriWithDefault
                if (friendRecord != null && uri != null) {
                    val builder = Glide.with(imageView).asDrawable()
                        .apply(
                            RequestOptions()
                                .transform(
                                    CenterCrop(),
                                    CircleCrop()
                                )
                                .dontAnimate()
                        )
                        .placeholder(R.drawable.ic_default_header_with_bg)
                    // The avatar is center-cropped and then circle-cropped, with the default
                    // drawable shown until the load finishes.
                    builder.loadFriendImage(friendRecord).into(imageView)
                } else {
                    imageView.setImageResource(R.drawable.ic_default_header_with_bg)
                }
            } else {
                imageView.setImageResource(R.drawable.ic_default_header_with_bg)
            }
        }
    }
}
