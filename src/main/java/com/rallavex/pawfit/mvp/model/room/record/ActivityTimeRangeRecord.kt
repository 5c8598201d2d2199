package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The time span whose activities are cached for one owner and tracker (table `activity_time_range`).
 */
@Entity(tableName = "activity_time_range", indices = [Index(value = ["tid", "uid"], unique = true)])
class ActivityTimeRangeRecord() {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var start: Long = 0
    var end: Long = 0
    var tid: Long = 0
    var uid: Long = 0

    constructor(uid: Long, tid: Long, start: Long, end: Long) : this() {
        this.uid = uid
        this.tid = tid
        this.start = start
        this.end = end
    }
}
