package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One grant of access to a tracker for a friend, with its time span (table `auth_history`).
 */
@Entity(tableName = "auth_history", indices = [Index(value = ["uid"]), Index(value = ["acceptTime"]), Index(value = ["startTime"]), Index(value = ["endTime"])])
class AuthHistoryRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
    var identity: String? = null
    var tid: Long = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var acceptTime: Long = 0
    var friendName: String? = null
    var friendImage: String? = null
    var friendUid: Long = 0
    var pid: Long = 0
    var finish: Boolean = false
}
