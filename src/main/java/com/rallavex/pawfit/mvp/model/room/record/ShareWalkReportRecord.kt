package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index

/**
 * The cached report of one walk message for one pet (table `walk_pet_report`).
 */
@Entity(tableName = "walk_pet_report", primaryKeys = ["pid", "mid"], indices = [Index(value = ["pid", "mid"], unique = true)])
class ShareWalkReportRecord {
    var mid: Long = 0
    var pid: Long = 0
    var data: String? = null
}
