/*
 * Models one calendar day as a Month plus day of month and a Monday-first weekday. Days are built
 * from a Calendar or epoch millis. Start and end instants, neighbouring days and day distances are
 * all worked out by going back through a Calendar at the day's midnight.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.ext.absDayDiff
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.dayOfWeekMondayFirst
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.ext.now
import java.util.Calendar

/**
 * The constructor is private, so every Day is made by fromCalendar, which reads all four fields
 * from one Calendar.
 */
open class Day private constructor(
    year: Int,
    month0: Int,
    val dayOfMonth: Int,
    val dayInWeek: Int
) : Month(year, month0) {

    companion object {

        @JvmStatic
        fun fromCalendar(cal: Calendar): Day {
            return Day(
                cal.year,
                cal.month, cal.date, cal.dayOfWeekMondayFirst
            )
        }

        @JvmStatic
        fun fromTimeMillis(time: Long): Day {
            // Only the instant of the calendar from now() is replaced, so its time zone decides
            // which day the millis fall on.
            val calendar = now()
            calendar.timeInMillis = time
            return fromCalendar(calendar)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as Day

        // dayInWeek takes no part in equality or in hashCode.
        if (dayOfMonth != other.dayOfMonth) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + dayOfMonth
        return result
    }


    fun daysBetween(other: Day): Int {
        // Both sides start from their midnight, so the time of day cannot shift the count.
        val cal1 = calendarFromMillis(this.startTime)
        val cal2 = calendarFromMillis(other.startTime)
        return cal1.absDayDiff(cal2)
    }

    val endTime: Long
        get() {
            return now().apply {
                set(year, month, dayOfMonth, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
                // Adding one day and then subtracting one millisecond gives the last instant of
                // this day, for example 23:59:59.999.
                add(Calendar.DATE, 1)
                add(Calendar.MILLISECOND, -1)
            }.timeInMillis
        }

    fun next(): Day {
        val cal = calendarFromMillis(this.startTime)
        // Calendar.add rolls over month and year ends, so 31 December becomes 1 January of the
        // next year.
        cal.add(Calendar.DATE, 1)
        return fromCalendar(cal)
    }

    fun previous(): Day {
        val cal = calendarFromMillis(this.startTime)
        cal.add(Calendar.DATE, -1)
        return fromCalendar(cal)
    }

    val startTime: Long
        get() {
            // The six-argument set leaves the millisecond field from now() untouched, so it is
            // cleared separately to land exactly on midnight.
            return now().apply {
                set(year, month, dayOfMonth, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }

    fun toCalendar(): Calendar = calendarFromMillis(this.startTime)

    override fun toString(): String = "${super.toString()}, Day(day=$dayOfMonth, dayInWeek=$dayInWeek)"
}
