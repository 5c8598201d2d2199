package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The time span whose trip points are cached for one owner and tracker (table `trip_time_range`).
 */
@Entity(tableName = "trip_time_range", indices = [Index(value = ["tid", "uid"], unique = true)])
class TripTimeRangeRecord() {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var start: Long = 0
    var end: Long = 0
    var tid: Long = 0
    var uid: Long = 0

    constructor(ownerUid: Long, tid: Long, startTimeMillis: Long, endTimeMillis: Long) : this() {
        this.uid = ownerUid
        this.tid = tid
        this.start = startTimeMillis
        this.end = endTimeMillis
    }
}
