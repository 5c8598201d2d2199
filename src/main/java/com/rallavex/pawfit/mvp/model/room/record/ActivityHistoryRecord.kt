package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index

/**
 * One activity sample of a pet's past trackers (table `activity_history`), kept per owner, pet, tracker and time.
 */
@Entity(tableName = "activity_history", primaryKeys = ["uid", "pid", "tid", "time"], indices = [Index(value = ["uid", "pid"]), Index(value = ["time"])])
class ActivityHistoryRecord {
    var pid: Long = 0
    var time: Long = 0
    var uid: Long = 0
    var tid: Long = 0
    var active: Double = 0.0
    var rest: Double = 0.0
    var distance: Double = 0.0
    var calorie: Double = 0.0
    var pace: Int = 0
    var isFromLocal: Boolean = false
}
