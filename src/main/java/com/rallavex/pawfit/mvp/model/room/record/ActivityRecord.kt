package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * One activity sample of a tracker (table `activity`), keyed by owner, tracker, time and origin.
 */
@Entity(tableName = "activity", primaryKeys = ["uid", "tid", "time", "isFromLocal"],
    indices = [Index(value = ["uid", "tid"]), Index(value = ["time"])])
class ActivityRecord {
    var time: Long = 0
    var uid: Long = 0
    var tid: Long = 0
    var active: Double = 0.0
    var rest: Double = 0.0
    var distance: Double = 0.0
    var calorie: Double = 0.0
    var pace: Int = 0

    @ColumnInfo(defaultValue = "0")
    var isRemoteCache: Boolean = false

    @ColumnInfo(defaultValue = "0")
    var isFromLocal: Boolean = false
}
