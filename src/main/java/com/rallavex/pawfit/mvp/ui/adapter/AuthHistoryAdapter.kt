/*
 * Renders one row per authorization history entry: the friend's name and avatar, the start and end
 * times, the tracker identity and a computed duration, all coloured from darkUtils. convert takes
 * the friend and the record out of each AuthHistoryShowInfo and hands the duration text to
 * formatDuration. formatDuration splits the span using the millisecond constants in the companion
 * object.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemAuthHisotriesBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.is12HourFormat
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.jsonbean.AuthHistoryShowInfo
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord
import com.rallavex.pawfit.mvp.ui.view.WalkFriendImageView
import java.text.SimpleDateFormat
import kotlin.math.max

class AuthHistoryAdapter :
    BaseVBindingQuickAdapter<AuthHistoryShowInfo, RvItemAuthHisotriesBinding>() {
    /**
     * Built on first use, so the 12-hour or 24-hour pattern is picked from the setting at that
     * moment and kept for the adapter's whole lifetime.
     */
    protected val dateFormat: SimpleDateFormat by lazy {
        newFormat(getString2(
            if (is12HourFormat()) {
                R.string.year_month_day_hour_min_a
            } else {
                R.string.year_month_day_hour_min
            }
        ))
    }

    private fun formatDuration(history: AuthHistoryRecord): String {
        // A negative span is clamped to zero, and the rest is rounded up to a whole minute; for
        // example, 90,000 ms becomes 120,000 ms, which splits into 0 days, 0 hours and 2 minutes.
        val diffMillis = max(history.endTime - history.startTime, 0L)
            .let { (it + MILLIS_PER_MINUTE - 1) / MILLIS_PER_MINUTE * MILLIS_PER_MINUTE }
        val durationDays = (diffMillis / MILLIS_PER_DAY).toInt()
        var remainMillis = diffMillis % MILLIS_PER_DAY
        val durationHours = (remainMillis / MILLIS_PER_HOUR).toInt()
        remainMillis = remainMillis % MILLIS_PER_HOUR
        // A partial minute counts as a whole one.
        val durationMinutes =
            (remainMillis / MILLIS_PER_MINUTE + if (remainMillis % MILLIS_PER_MINUTE == 0L) 0 else 1).toInt()
        val builder = StringBuilder()
        builder.append(getString2(R.string.Duration)).append(": ")
        if (durationDays != 0) {
            builder.append(
                String.format(
                    getString2(R.string.format_day),
                    durationDays
                )
            )
                .append(" ")
        }
        if (durationHours != 0) {
            builder.append(
                String.format(
                    getString2(R.string.format_hours),
                    durationHours
                )
            )
                .append(" ")
        }
        // Minutes are written whenever days and hours are both zero, so a zero-length span still
        // reads as zero minutes instead of a bare label; a span of exactly 1 day shows only the
        // day part.
        if (durationMinutes != 0 || (durationDays == 0 && durationHours == 0)) {
            builder.append(
                String.format(
                    getString2(R.string.format_minute),
                    durationMinutes
                )
            )
        }
        return builder.toString()
    }

    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemAuthHisotriesBinding>,
        item: AuthHistoryShowInfo
    ) {
        val friend = item.friend
        val history = item.record
        with(helper.binding) {
            tvName.text = friend.name
            // Both ends use the same date pattern and are joined by a hyphen after the localized
            // label.
            tvAuthTime.text =
                "${getString2(R.string.authorization_time)}: ${
                    dateFormat.format(
                        history.startTime
                    )
                }" +
                        "-${dateFormat.format(history.endTime)}"
            tvTrackerId.text = "${getString2(R.string.Tracker_ID)}: ${history.identity}"
            tvDuration.text = formatDuration(history)
            ivFriend.refreshFrom(friend)

            clItem.setBackgroundColor(darkUtils.getCardColor())
            tvName.setTextColor(darkUtils.getTextPrimaryColor())
            tvAuthTime.setTextColor(darkUtils.getTextSecondaryColor())
            tvTrackerId.setTextColor(darkUtils.getTextSecondaryColor())
            tvDuration.setTextColor(darkUtils.getTextSecondaryColor())
            vDecLine.setBackgroundColor(darkUtils.getDecLineColor())
        }
    }

    companion object {
        /**
         * The day and hour constants are built from MILLIS_PER_MINUTE, so a day comes to
         * 86,400,000 ms and an hour to 3,600,000 ms.
         */
        const val MILLIS_PER_MINUTE = 60 * 1000L
        const val MILLIS_PER_DAY = 24 * 60 * MILLIS_PER_MINUTE
        const val MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE
    }
}
