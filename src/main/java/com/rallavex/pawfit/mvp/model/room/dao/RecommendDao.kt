/*
 * Room DAO for the recommend_goal table that saves goal rows and fetches one by breed and type.
 */
package com.rallavex.pawfit.mvp.model.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rallavex.pawfit.mvp.model.room.record.RecommendGoalRecord

@Dao
interface RecommendDao {

    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(goal: RecommendGoalRecord)

    /**
     * Returns null when no row matches both values.
     */
    @Query("SELECT * FROM recommend_goal WHERE breed = :breed AND type = :type")
    fun findByBreedAndType(breed: String, type: Int): RecommendGoalRecord?
}
