package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Marks a user whose messages have been read once (table `reader_info`).
 */
@Entity(tableName = "reader_info", indices = [Index(value = ["uid"], unique = true)])
class ReaderRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
}
