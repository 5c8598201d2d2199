package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The latest firmware version last seen for one tracker of a user (table `tracker_version`).
 */
@Entity(tableName = "tracker_version", indices = [Index(value = ["uid", "tid"], unique = true), Index(value = ["uid"])])
class TrackerVersionRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var tid: Long = 0
    var uid: Long = 0
    var lastLatestVersion: String? = null
}
