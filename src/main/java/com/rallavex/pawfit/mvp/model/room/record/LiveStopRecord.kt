package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A shared live walk that has ended (table `live_stop`).
 */
@Entity(tableName = "live_stop")
class LiveStopRecord {
    @PrimaryKey
    var walkId: Long = 0
}
