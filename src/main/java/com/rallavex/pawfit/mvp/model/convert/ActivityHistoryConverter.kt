/*
 * Copies activity statistics between the live activity record type and its history record type,
 * field by field, in both directions.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.mvp.model.room.record.ActivityHistoryRecord
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord

object ActivityHistoryConverter {
    /**
     * 转换为历史记录
     */
    @JvmStatic
    fun convertToHistory(
        pid: Long,
        activities: List<ActivityRecord>?
    ): List<ActivityHistoryRecord> {
        // A null list yields an empty result rather than an exception.
        val list = activities ?: emptyList()
        return list.map {
            val history = ActivityHistoryRecord()
            history.pid = pid
            history.active = it.active
            history.calorie = it.calorie
            history.isFromLocal = it.isFromLocal
            history.tid = it.tid
            history.uid = it.uid
            history.distance = it.distance
            history.pace = it.pace
            history.rest = it.rest
            history.time = it.time
            history
        }
    }

    /**
     * The caller's tid replaces each history row's own tid, and no pid is carried back, since
     * ActivityRecord gets no pid here.
     */
    @JvmStatic
    fun convertToActivity(
        tid: Long,
        history: List<ActivityHistoryRecord>?
    ): List<ActivityRecord> {
        return (history ?: emptyList()).map {
            val activity = ActivityRecord()
            activity.tid = tid
            activity.active = it.active
            activity.calorie = it.calorie
            activity.uid = it.uid
            activity.distance = it.distance
            activity.pace = it.pace
            activity.rest = it.rest
            activity.time = it.time
            // Every converted record is marked local, whatever the history row held.
            activity.isFromLocal = true
            activity
        }
    }
}
