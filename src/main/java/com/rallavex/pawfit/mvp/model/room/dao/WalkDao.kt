package com.rallavex.pawfit.mvp.model.room.dao

import androidx.room.Dao

/**
 * The DAO AppDatabase hands out for the walk tables. Nothing reads or writes them through it yet,
 * so it declares no queries.
 */
@Dao
abstract class WalkDao
