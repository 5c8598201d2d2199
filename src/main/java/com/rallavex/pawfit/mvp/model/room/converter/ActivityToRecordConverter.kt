/*
 * Converts parsed activity data into ActivityRecord rows stamped with the user and tracker ids
 * given at construction. toRecords walks the days in order and then each day's hourly stats,
 * mapping each hour through toRecord. Two days of 24 hourly entries each would yield 48 records.
 */
package com.rallavex.pawfit.mvp.model.room.converter

import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityData
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityHourlyStats
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord

/**
 *Description: 将活动数据转化为 ActivityRecord
 *
 */
@StabilityInferred(parameters = 0)
class ActivityToRecordConverter(
    private val userId: Long,
    private val trackerId: Long
) {
    fun toRecord(hourlyStats: ActivityHourlyStats): ActivityRecord {
        return ActivityRecord().apply {
            uid = userId
            tid = trackerId
            time = hourlyStats.timestamp
            active = hourlyStats.active
            calorie = hourlyStats.calorie
            distance = hourlyStats.distance
            rest = hourlyStats.rest
            pace = hourlyStats.pace
            // Every converted row is flagged as not local, because it comes from parsed
            // ActivityData.
            isFromLocal = false
        }
    }

    fun toRecords(activityData: ActivityData): List<ActivityRecord> {
        return activityData.dayStats.asSequence().map {
            it.hourlyStats
        }.flatten().map(
            ::toRecord
        ).toList()
    }


}
