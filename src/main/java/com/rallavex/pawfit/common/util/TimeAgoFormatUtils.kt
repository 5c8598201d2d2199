/*
 * Turns a past timestamp into a short relative label. It picks the largest unit among seconds,
 * minutes, hours and days whose threshold the elapsed time reaches, then fills that unit's
 * localized format string with the truncated count.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import java.util.Calendar
import kotlin.jvm.JvmStatic
import kotlin.math.max

object TimeAgoFormatUtils {
    fun formatTimeAgo(timeByMillseconds : Long, currentTime: Calendar) : String {
        // Elapsed whole seconds, clamped at zero so a timestamp after currentTime reads as 0
        // seconds. For example, 7,200,000 ms apart gives 7200 s, which lands in the hours branch
        // as 2.
        val interval = max((currentTime.timeInMillis - timeByMillseconds) / 1000, 0L)

        return when {
            interval < 0 -> "?"
            interval < 60 -> String.format(getSecondUnit(), interval)
            interval < 3600 -> String.format(getMinuteUnit(), interval / 60)
            interval < 86400 -> String.format(getHoursUnit(), interval / 3600)
            else -> String.format(getDaysUnit(), interval / 86400)
        }

    }

    @JvmStatic
    fun getSecondUnit() : String {
        return getString2(R.string.time_unit_second)
    }

    @JvmStatic
    fun getMinuteUnit() : String {
        return getString2(R.string.time_unit_minute)
    }

    @JvmStatic
    fun getHoursUnit() : String {
        return getString2(R.string.time_unit_hours)
    }

    @JvmStatic
    fun getDaysUnit() : String {
        return getString2(R.string.time_unit_days)
    }
}
