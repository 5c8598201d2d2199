/*
 * Collapses activity records that share a timestamp into one record per time, keeping the order in
 * which each time first appears.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord

object MergeActivityStatConverter {
    @JvmStatic
    fun merge(activities: List<ActivityRecord>): List<ActivityRecord> {
        return activities
            .groupBy { it.time }
            .asSequence()
            .mapNotNull {
                val time = it.key
                val statistics = it.value
                    .takeIf { list -> list.isNotEmpty() }
                    ?: return@mapNotNull null
                val first = statistics.first()
                // A time with a single record passes through unchanged, and only the first two
                // records are combined.
                val second = statistics.getOrNull(1)
                    ?: return@mapNotNull first
                // The first record is changed in place: active 0.7 plus 0.6 is capped at 1.0, so
                // rest becomes 0.0, while pace, calorie and distance are summed.
                first.active = (first.active + second.active).coerceAtMost(1.0)
                first.pace += second.pace
                first.calorie += second.calorie
                first.rest = 1 - first.active
                first.distance += second.distance
                return@mapNotNull first
            }
            .toList()
    }
}
