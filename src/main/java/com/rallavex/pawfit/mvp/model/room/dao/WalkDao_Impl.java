package com.rallavex.pawfit.mvp.model.room.dao;

import androidx.room.RoomDatabase;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of WalkDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WalkDao_Impl extends WalkDao {
  private final RoomDatabase __db;

  public WalkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
