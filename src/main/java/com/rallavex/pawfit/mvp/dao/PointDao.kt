/*
 * Room data-access object for the point table, with inserts, a limited read ordered by id, and
 * deletions by row or by uid.
 */
package com.rallavex.pawfit.mvp.dao

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rallavex.pawfit.mvp.model.room.record.PointRecord

@StabilityInferred(parameters = 0)
@Dao
abstract class PointDao {
    /**
     * A row whose primary key already exists is overwritten instead of causing a conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPoint(point: PointRecord)

    /**
     * The order is ascending, so this returns at most limit rows with the smallest ids; with limit
     * 3 and ids 1 to 5 stored, it yields ids 1, 2 and 3.
     */
    @Query("SELECT * FROM point ORDER by id LIMIT :limit")
    abstract fun getLatestPoints(limit: Int): List<PointRecord>


    @Delete
    abstract fun deletePoints(points: List<PointRecord>)

    @Query("DELETE FROM point WHERE uid = :uid")
    abstract fun deleteByUid(uid:Long)

    @Query("SELECT count(*) FROM point")
    abstract fun count2():Int
}
