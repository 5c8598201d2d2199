package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The cached walk paths of one pet (table `walk_pet_path`).
 */
@Entity(tableName = "walk_pet_path")
class WalkPetPathRecord {
    @PrimaryKey
    var pid: Long = 0
    var paths: String? = null
    var canCache: Boolean = false
}
