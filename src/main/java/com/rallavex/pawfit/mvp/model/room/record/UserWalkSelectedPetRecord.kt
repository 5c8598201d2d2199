package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A pet the user last chose for a walk, with the device it walks with (table `user_walk_selected_pet`).
 */
@Entity(tableName = "user_walk_selected_pet", indices = [Index(value = ["uid"])])
class UserWalkSelectedPetRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
    var category: String? = null
    var pid: Long = 0
    var deviceId: String? = null
    var useMobile: Boolean = false
}
