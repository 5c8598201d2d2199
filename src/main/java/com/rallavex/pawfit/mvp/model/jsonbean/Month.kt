package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.ext.now
import java.util.Calendar

/**
 * Equality is by year and month only. month goes straight into Calendar.set, so it uses
 * Calendar.MONTH numbering.
 */
open class Month(val year: Int, val month: Int) {

    companion object {
        @JvmStatic
        fun fromCalendar(cal: Calendar): Month {
            return Month(cal.year, cal.month)
        }

        @JvmStatic
        fun fromTime(time: Long): Month {
            return fromCalendar(calendarFromMillis(time))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A subclass instance never equals a plain Month with the same year and month.
        if (javaClass != other?.javaClass) return false

        other as Month

        if (year != other.year) return false
        if (month != other.month) return false

        return true
    }

    override fun hashCode(): Int {
        var result = year
        result = 31 * result + month
        return result
    }


    /**
     * Builds a new Calendar on every read. Only year, month and day are set, so the time of day is
     * whatever now() returned.
     */
    val firstDayCalendar: Calendar
        get() = now().apply {
            set(year, month, 1)
        }

    val lastDayCalendar: Calendar
        get() = now().apply {
            set(year, month, getDayCount())
        }

    /**
     * Takes leap years into account; February gives 29 in a leap year and 28 otherwise.
     */
    fun getDayCount(): Int {
        return firstDayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * Each entry is the previous entry's next(), so there are exactly getDayCount() entries,
     * starting at day 1.
     */
    fun getDays(): List<Day> {
        var now = Day.fromCalendar(firstDayCalendar)
        return List(getDayCount()) {
            val result = now
            now = result.next()
            result
        }
    }

    /**
     * Only year and month are set. Day of month stays as now() gave it, capped at the month's
     * last day, and time of day stays as now() gave it.
     */
    fun toTime(): Calendar {
        return now().apply {
            val day = get(Calendar.DAY_OF_MONTH)
            set(Calendar.DAY_OF_MONTH, 1)
            this.year = this@Month.year
            this.month = this@Month.month
            set(Calendar.DAY_OF_MONTH, minOf(day, getActualMaximum(Calendar.DAY_OF_MONTH)))
        }
    }

    override fun toString(): String {
        return "Month(year=$year, month=$month)"
    }


}
