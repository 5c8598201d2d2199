/*
 * Room entity that keeps the largest read message time for each uid, pid and msgType. The unique
 * index allows one row per such triple, and the uid and pid index serves lookups across message
 * types.
 */
package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The newest message time read for one owner, pet and message type (table `message_read`).
 */
@Entity(tableName = "message_read", indices = [Index(value = ["uid", "pid"]), Index(value = ["uid", "pid", "msgType"], unique = true)])
class MessageReadRecord() {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
    var pid: Long = 0
    var msgType: Long = 0
    var maxTime: Long = 0

    /**
     * Room ignores this constructor and leaves id at 0, so Room assigns the id on insert.
     */
    @Ignore
    constructor(uid: Long, pid: Long, msgType: Long, maxTime: Long) : this() {
        this.uid = uid
        this.pid = pid
        this.msgType = msgType
        this.maxTime = maxTime
    }
}
