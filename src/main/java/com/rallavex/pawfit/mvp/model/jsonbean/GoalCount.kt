/*
 * Adds up activity totals over days and judges each day against a goal: by pace when type is 0, by
 * active otherwise. create builds a one-day instance from activity records. merge folds such
 * instances into a range under their day keys, summing their totals and taking each one's day-0
 * result. Setting goal judges every stored day again and recounts completedDays.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord

class GoalCount(goal: Int) {


    /**
     * 0 = goal is compared with pace, otherwise with active
     */
    var type = 0

    /**
     * The setter judges days by this instance's type field, which create does not set from its
     * type argument.
     */
    var goal: Int = goal
        set(value) {
            field = value
            refreshCompletedDays()
        }

    var completedDays = 0

    var pace = 0


    private var active = 0.0
    private var rest = 0.0
    private var calorie = 0.0
    private var distance = 0.0

    val dailyPaces = HashMap<Int, Int>()
    val dailyActives = HashMap<Int, Double>()
    val dailyGoalReached = HashMap<Int, Boolean>()


    companion object {

        @JvmStatic
        fun create(day: Int, type: Int, goal: Int, dayActivityRecord: List<ActivityRecord>?): GoalCount? {
            dayActivityRecord ?: return null
            val goalCount = GoalCount(goal)
            goalCount.addDayRecords(day, type, dayActivityRecord)
            return goalCount
        }

    }


    /**
     * Example with type 0 and goal 5000: records with pace 3000 and 2500 store 5500 for the day
     * and mark it reached, while completedDays stays at 0.
     */
    private fun addDayRecords(day: Int, type: Int, dayActivityRecord: List<ActivityRecord>?) {
        dayActivityRecord ?: return
        dayActivityRecord.forEach {
            pace += it.pace
            active += it.active
            rest += it.rest
            calorie += it.calorie
            distance += it.distance
        }
        dailyPaces[day] = pace
        dailyActives[day] = active
        if (type == 0) {
            dailyGoalReached[day] = pace >= goal
        } else {
            dailyGoalReached[day] = active >= goal

        }
    }

    /**
     * Re-evaluates every recorded day against the current goal and recounts the completed days.
     */
    private fun refreshCompletedDays() {
        completedDays = 0
        dailyGoalReached.forEach { (day, _) ->
            if (type == 0) {
                dailyGoalReached[day] = (dailyPaces[day] ?: 0) >= goal
            } else {
                dailyGoalReached[day] = (dailyActives[day] ?: 0.0) >= goal

            }
            if (dailyGoalReached[day] == true) {
                completedDays++
            }
        }
    }

    /**
     * Averages divide the totals by the number of day keys and give 0 when there are none;
     * averagePace uses integer division, so 10001 over 3 days is 3333.
     */
    val dayCount: Int
        get() = dailyPaces.size

    val averageDistance: Double
        get() = if (dayCount == 0) 0.0 else distance / dayCount

    val averageActive: Double
        get() = if (dayCount == 0) 0.0 else active / dayCount

    val averageRest: Double
        get() = if (dayCount == 0) 0.0 else rest / dayCount

    val averagePace: Int
        get() = if (dayCount == 0) 0 else pace / dayCount

    val averageCalorie: Double
        get() = if (dayCount == 0) 0.0 else calorie / dayCount

    /**
     * HashMap iteration has no set order, so this need not be the earliest day.
     */
    val firstPace: Int
        get() = dailyPaces.map { it.value }.firstOrNull() ?: 0

    /**
     * Reads the merged instance's result under key 0, so that instance should come from create
     * with day 0. Merging the same day twice replaces its daily entries but adds its totals and
     * its completed count again.
     */
    fun merge(day: Int, goalCount: GoalCount?) {
        goalCount ?: return
        dailyActives[day] = goalCount.active
        dailyPaces[day] = goalCount.pace
        rest += goalCount.rest
        pace += goalCount.pace
        active += goalCount.active
        calorie += goalCount.calorie
        distance += goalCount.distance
        dailyGoalReached[day] = goalCount.dailyGoalReached[0] ?: false
        if (goalCount.dailyGoalReached[0] == true) completedDays++
    }


}
