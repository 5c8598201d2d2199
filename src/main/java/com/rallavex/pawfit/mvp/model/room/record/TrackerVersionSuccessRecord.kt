package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The last firmware update that succeeded on one tracker (table `tracker_version_success`).
 */
@Entity(tableName = "tracker_version_success", indices = [Index(value = ["uid", "tid"], unique = true)])
class TrackerVersionSuccessRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
    var tid: Long = 0
    var pid: Long = 0
    var versionInfo: String? = null
    var success: Boolean = false
    var time: Long = 0
}
