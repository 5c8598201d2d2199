package com.rallavex.pawfit.mvp.model.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.rallavex.pawfit.mvp.model.room.record.UserWalkSelectedPetRecord

/**
 * The DAO AppDatabase hands out for the walk tables: the pets the user last chose for a walk.
 */
@Dao
abstract class WalkDao {

    @Query("DELETE FROM user_walk_selected_pet WHERE uid = :uid")
    abstract fun deleteUserWalkSelectedPets(uid: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertUserWalkSelectedPets(records: List<UserWalkSelectedPetRecord>)

    /** The user's walk selection becomes [records]. */
    @Transaction
    open fun replaceUserWalkSelectedPets(uid: Long, records: List<UserWalkSelectedPetRecord>) {
        deleteUserWalkSelectedPets(uid)
        insertUserWalkSelectedPets(records)
    }
}
