package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The pets a user last chose to share access to (table `send_auth`).
 */
@Entity(tableName = "send_auth")
class SendAuthPetHistoryRecord {
    @PrimaryKey
    var uid: Long = 0
    var lastSelected: String? = null

    /** The pet ids in [lastSelected] (ids joined by commas); null when nothing was kept. */
    val pids: Set<Long>?
        get() = lastSelected?.split(",")?.mapNotNull { it.trim().toLongOrNull() }?.toSet()
}
