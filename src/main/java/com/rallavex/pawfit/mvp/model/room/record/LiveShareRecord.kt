package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A live walk another user shares with this user (table `live_share`).
 */
@Entity(tableName = "live_share", indices = [Index(value = ["uid", "walkId"], unique = true)])
class LiveShareRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var walkId: Long = 0
    var uid: Long = 0
    var receiveTime: Long = 0
    var pets: String? = null
    var time: Long = 0
}
