/*
 * Builds calendar views for one pet and derives goal counts from activity records keyed by Day.
 * The views are a newest-first day list, Monday-aligned week groups and a list of months, all
 * reaching back over the plan's month span. Callers fill activityByDay. Day goals are cached in
 * goalCounts, except today's, which is rebuilt on every call. Week and month goals are rebuilt on
 * each call by merging those day goals. A shared pet (pid -2) is limited to today and one month.
 * showMinDay marks the earliest visible day, and refreshMinDay can only move it earlier, never
 * past minDay.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.floorToMinute
import com.rallavex.pawfit.ext.dayOfWeek
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.startOfDay
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import java.util.Calendar

class ActivityStatistics(
    val pet: BasePetRecord
) {
    companion object {
        @JvmStatic
        fun defaultMinDayCalendar(): Calendar {
            val calendar = calendarFromMillis(now().timeInMillis)
            calendar.date = 1
            calendar.add(Calendar.MONTH, -5)
            calendar.startOfDay()
            return calendar
        }
    }

    /**
     * Only a PetRecord carries a tracker; other record types give null.
     */
    private val tracker: TrackerRecord? = (pet as? PetRecord)?.tracker


    val activityByDay: HashMap<Day, List<ActivityRecord>> = HashMap()

    /**
     * A null value means the goal is rebuilt on the next getDayGoal call.
     */
    private val goalCounts: HashMap<Day, GoalCount?> = HashMap()

    val today = Day.fromCalendar(now())

    val planMonths = pet.notNullTrackerExtras.planSettings.months()

    private val premium = pet.notNullTrackerExtras.isPremium

    private val sharedPet = pet.pid == -2L

    private val minDayCalendarLazy = lazy {
        val calendar = calendarFromMillis(now().timeInMillis)
        calendar.date = 1
        // Counts the current month among planMonths. With planMonths 3 in April, this gives
        // February 1.
        calendar.add(Calendar.MONTH, -(planMonths - 1))
        calendar.startOfDay()
        calendar
    }

    private val minDayLazy = lazy {
        if (isSharedPet) {
            today
        } else {
            Day.fromCalendar(minDayCalendar)
        }
    }

    val tracker4: TrackerRecord?
        get() = tracker

    val isPremium2: Boolean
        get() = premium

    val isSharedPet: Boolean
        get() = sharedPet

    val minDayCalendar: Calendar
        get() {
            return minDayCalendarLazy.value
        }

    val minDay: Day
        get() {
            return minDayLazy.value
        }

    private val daysLazy = lazy {
        if (isSharedPet) {
            listOf(today)
        } else {
            // days starts at today and steps back one day at a time, with daySize entries in all.
            val daySize = today.daysBetween(minDay) + 1
            val todayTime = today.startTime
            (0 until daySize).map {
                val calendar = calendarFromMillis(todayTime)
                calendar.add(Calendar.DAY_OF_MONTH, -it)
                Day.fromCalendar(calendar)
            }
        }
    }

    val days: List<Day>
        get() = daysLazy.value


    private val weeksLazy = lazy {
        var week: Week? = null
        val weeks = ArrayList<Week>()
        // days runs newest first, so each Week is closed right after reaching a Calendar.SUNDAY
        // day; the last unfinished group is added too.
        days.forEach { day ->
            if (week == null) {
                week = Week()
            }
            week!!.putDay(day)
            if (day.dayInWeek == Calendar.SUNDAY) {
                weeks.add(week!!)
                week = null
            }

        }
        if (week != null) {
            weeks.add(week!!)
        }
        // weeks[0] holds today because days starts with today. Its empty slots are filled outward
        // from today's slot on both sides, stopping at the first filled slot.
        val first = weeks[0].days
        var day = today
        for (i in today.dayInWeek - 2 downTo 0) {
            if (first[i] != null) break
            day = day.previous()
            first[i] = day
        }
        day = today
        for (i in today.dayInWeek until 7) {
            if (first[i] != null) break
            day = day.next()
            first[i] = day
        }
        weeks
    }
    val weeks: List<Week>
        get() = weeksLazy.value

    private val monthsLazy = lazy {
        val size = if (isSharedPet) {
            1
        } else {
            planMonths
        }
        val startTime = today.toCalendar().timeInMillis
        (0 until size).map {
            val calendar = calendarFromMillis(startTime)
            calendar.add(Calendar.MONTH, -it)
            Month.fromCalendar(calendar)
        }
    }

    val months: List<Month>
        get() = monthsLazy.value


    var showMinDay = if (isSharedPet) {
        today
    } else {
        val minDayCalendar = calendarFromMillis(now().timeInMillis)
        minDayCalendar.date = 1
        minDayCalendar.startOfDay()

        val minDayCalendar2 = calendarFromMillis(now().timeInMillis)
        // Calendar.MONDAY is 2, so subtracting dayOfWeek-2 lands on this week's Monday. Sunday (1)
        // steps back 6 days to the same Monday.
        if (minDayCalendar2.dayOfWeek == Calendar.SUNDAY) {
            minDayCalendar2.add(Calendar.DAY_OF_MONTH, -6)
        } else {
            minDayCalendar2.add(Calendar.DAY_OF_MONTH, -(minDayCalendar2.dayOfWeek - 2))
        }
        minDayCalendar2.date = 1
        minDayCalendar2.startOfDay()

        // If this week's Monday lies in the previous month, that month's first day is used. For
        // example, if today is Wednesday the 2nd, Monday is the 31st and the previous month's 1st
        // is chosen. This applies only while it stays after minDayCalendar.
        Day.fromCalendar(if (minDayCalendar2.timeInMillis < minDayCalendar.timeInMillis
                && minDayCalendar2.timeInMillis > this.minDayCalendar.timeInMillis) {
            minDayCalendar2
        } else {
            minDayCalendar
        })
    }

    private fun createDayGoal(day: Day): GoalCount? {
        return GoalCount.create(0, pet.goalType, pet.goal, activityByDay[day])
    }

    private fun createMonthGoal(month: Month): GoalCount? {
        var goal: GoalCount? = null
        // Only days with records are merged, at their 1-based position in the month. With no
        // records at all, the result is null.
        month.getDays().forEachIndexed { index, it ->
            if (activityByDay[it] != null) {
                if (goal == null) {
                    goal = GoalCount(pet.goal)
                }
                goal!!.merge(index + 1, getDayGoal(it))
            }
        }
        return goal
    }

    private fun createWeekGoal(week: Week): GoalCount? {
        var goal: GoalCount? = null
        week.days
            .mapIndexed { index, day -> index to day }
            .forEach {
                // Slots that are null or have no records are skipped; merge gets the 1-based slot
                // index.
                if (it.second != null && activityByDay[it.second] != null) {
                    if (goal == null) {
                        goal = GoalCount(pet.goal)
                    }
                    goal!!.merge(it.first + 1, getDayGoal(it.second!!))
                }
            }
        return goal
    }

    /**
     * Groups by minute, summing pace per minute.
     */
    fun countForMinutes(day: Day): Map<Long, Int> {
        val records = activityByDay[day]
        // A day with no records gives an empty map.
        return records?.groupBy { floorToMinute(it.time) }
                .orEmpty()
                .mapValues { it.value.sumOf { p -> p.pace } }
    }

    fun getDayGoal(day: Day): GoalCount? {
        // Today's goal is always rebuilt so that records added since the last call are counted.
        if (goalCounts[day] == null || day == today) {
            goalCounts[day] = createDayGoal(day)
        }
        return goalCounts[day]
    }

    fun getMonthGoal(month: Month): GoalCount? {
       return createMonthGoal(month)
    }

    fun getWeekGoal(week: Week): GoalCount? {
        return createWeekGoal(week)
    }


    fun updateGoals() {
        // Only cached day goals are updated. Week and month goals pick up the new goal because
        // they are rebuilt on each call.
        goalCounts.forEach { (_, u) -> u?.goal = pet.goal }
    }

    fun refreshMinDay(minEventDay: Day): Boolean {
        val oldMin = showMinDay
        // The event day is first snapped to the first day of its month. showMinDay moves back only
        // if that day is earlier, and is clamped to minDay. Returns true only when showMinDay
        // changed.
        val eventDayCalendar = calendarFromMillis(minEventDay.startTime)
        eventDayCalendar.date = 1
        eventDayCalendar.startOfDay()
        val eventDay = Day.fromCalendar(eventDayCalendar)
        if (eventDay.startTime < showMinDay.startTime) {
            if (eventDay.startTime <= this.minDay.startTime) {
                showMinDay = this.minDay
            } else {
                showMinDay = eventDay
            }
        }

        return oldMin.startTime != showMinDay.startTime
    }

}
