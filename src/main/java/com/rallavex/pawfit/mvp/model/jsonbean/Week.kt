/*
 * Holds up to seven Day entries for one week, one slot per weekday, and formats the span from the
 * first filled slot to a chosen last slot as a localized month-day range. putDay places each day
 * by its dayInWeek, so slots may stay null; the lookups, equality and both formatters skip or
 * compare those nulls, and formatting yields an empty string when no day qualifies.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.formatMillis
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat

class Week {

    //一周中每1天唯一
    var days: Array<Day?> = arrayOfNulls<Day>(7)


    /**
     * Equality and hashCode both go by array contents, so two weeks holding equal Days in the same
     * slots match even as different instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        val week = other as Week
        if (!days.contentEquals(week.days)) return false
        return true
    }

    override fun hashCode(): Int = days.contentHashCode()

    fun getFirstDay(): Day? {
        for (day in days) {
            if (day != null) return day
        }
        return null
    }

    fun getLastDay(): Day? {
        for (i in days.indices.reversed()) {
            val day = days[i]
            if (day != null) return day
        }
        return null
    }


    fun putDay(day: Day) {
        // dayInWeek is taken as 1 to 7; any other value throws, and a second Day for the same
        // weekday replaces the first.
        days[day.dayInWeek - 1] = day
    }

    //结束日取开始时间不晚于now的最后一天
    fun formatRange(now: Long): String {
        val format = newFormat(getString2(R.string.month_day))
        val startDay = days.firstOrNull { it != null }
        var endDay: Day? = null
        for (i in days.indices.reversed()) {
            val day = days[i]
            if (day != null && day.startTime <= now) {
                endDay = day
                break
            }
        }
        // Example: slots 1 to 7 filled and now between slot 3's and slot 4's start gives slot 1 to
        // slot 3; if now precedes every start, endDay stays null and the result is empty.
        if (startDay == null || endDay == null) return ""
        return String.format(
            getString2(R.string.week_range_format),
            format.formatMillis(startDay.startTime),
            format.formatMillis(endDay.startTime)
        )
    }


    override fun toString(): String {
        val format = newFormat(getString2(R.string.month_day))
        val startDay = days.firstOrNull { it != null }
        var endDay: Day? = null
        for (i in days.indices.reversed()) {
            val day = days[i]
            if (day != null) {
                endDay = day
                break
            }
        }
        if (startDay == null || endDay == null) return ""
        return String.format(
            getString2(R.string.week_range_format),
            format.formatMillis(startDay.startTime),
            format.formatMillis(endDay.startTime)
        )
    }
}
