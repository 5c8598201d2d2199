package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One usage event kept until it is uploaded (table `point` of PointDatabase): a click or a page
 * view, stay or hide, with the page, the time and, for a stay, how long it lasted.
 */
@Entity(tableName = "point", indices = [Index(value = ["uid"])])
class PointRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
    var name: String? = null
    var page: String? = null
    var time: Long = 0
    var duration: Long = 0

    override fun toString(): String {
        return "PointRecord(id=$id, uid=$uid, name=$name, page=$page, time=$time, duration=$duration)"
    }
}
