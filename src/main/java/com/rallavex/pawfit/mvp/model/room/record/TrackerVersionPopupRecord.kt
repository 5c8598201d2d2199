package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A model and firmware version whose update prompt was shown (table `tracker_version_popup`).
 */
@Entity(tableName = "tracker_version_popup", indices = [Index(value = ["model", "version"], unique = true)])
class TrackerVersionPopupRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var model: String? = null
    var version: String? = null
}
