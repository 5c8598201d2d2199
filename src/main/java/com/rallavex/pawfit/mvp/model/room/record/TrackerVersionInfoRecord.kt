package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A firmware version offered for one tracker, with the server's text of it (table `tracker_version_info`).
 */
@Entity(tableName = "tracker_version_info", indices = [Index(value = ["tid", "version"], unique = true)])
class TrackerVersionInfoRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var tid: Long = 0
    var version: String? = null
    var versionText: String? = null
    var versionId: Long = 0
    var model: String? = null
}
