package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index

/**
 * One location point of a pet's past trips (table `trip_history`), kept per owner, pet, tracker and time.
 */
@Entity(tableName = "trip_history", primaryKeys = ["uid", "pid", "tid", "updateTime"], indices = [Index(value = ["uid", "pid"]), Index(value = ["updateTime"])])
class TripHistoryRecord {
    var updateTime: Long = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var accuracy: Double = 0.0
    var LBSType: Int = 0
    var tenantId: Int = 0
    var projectId: Int = 0
    var tid: Long = 0
    var rid: Long = 0
    var uid: Long = 0
    var pid: Long = 0
    var isFromLocal: Boolean = false
}
