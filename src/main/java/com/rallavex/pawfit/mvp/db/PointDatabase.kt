/*
 * Room database holding only the PointRecord entity, reached through pointDao.
 */
package com.rallavex.pawfit.mvp.db

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.Database
import androidx.room.RoomDatabase
import com.rallavex.pawfit.mvp.dao.PointDao
import com.rallavex.pawfit.mvp.model.room.record.PointRecord

/**
 * Schema version 1 with exportSchema off, so Room writes no schema file.
 */
@StabilityInferred(parameters = 0)
@Database(
    entities = [PointRecord::class],
    version = 1,
    exportSchema = false,
)
abstract class PointDatabase : RoomDatabase() {

    abstract fun pointDao(): PointDao
}
