package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A tracker data reset the user asked for (table `reset_data`): which pet, when, and what was
 * reset.
 */
@Entity(tableName = "reset_data", indices = [Index(value = ["uid", "pid"], unique = true)])
class ResetDataRecord(
    var uid: Long = 0,
    var pid: Long = 0,
    var time: Long = 0,
    var data: Long = 0
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
