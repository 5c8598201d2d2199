package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The name of a safe zone seen in a message, kept per owner and pet (table `safezone_value`).
 */
@Entity(tableName = "safezone_value", indices = [Index(value = ["sid"], unique = true), Index(value = ["uid", "pid"])])
class SafeZoneValueRecord() {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var zoneName: String? = null
    var sid: Long = 0
    var pid: Long = 0
    var uid: Long = 0

    @Ignore
    constructor(zoneName: String?, uid: Long, sid: Long, pid: Long) : this() {
        this.zoneName = zoneName
        this.uid = uid
        this.sid = sid
        this.pid = pid
    }
}
