/*
 * Stores and looks up a recommended list of integer goals for a pet type and breed in the
 * recommend_goal table. The insertion adapter turns a record's goal list into text with the shared
 * converter; findByBreedAndType turns that text back into a list.
 */
package com.rallavex.pawfit.mvp.model.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rallavex.pawfit.mvp.model.room.converter.IntListExtrasConverter;
import com.rallavex.pawfit.mvp.model.room.record.RecommendGoalRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of RecommendDao. The goals list is stored as text through
 * IntListExtrasConverter.
 */
public final class RecommendDao_Impl implements RecommendDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecommendGoalRecord> __insertionAdapterOfRecommendGoalRecord;

  /**
   * Used both when binding and when reading goals, so the text written is parsed back by the same
   * converter.
   */
  private final IntListExtrasConverter __intListExtrasConverter = new IntListExtrasConverter();

  public RecommendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecommendGoalRecord = new EntityInsertionAdapter<RecommendGoalRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row with the same key; nullif stores an id of 0 as NULL instead
        // of as 0.
        return "INSERT OR REPLACE INTO `recommend_goal` (`type`,`breed`,`goals`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecommendGoalRecord value) {
        stmt.bindLong(1, value.getType());
        if (value.getBreed() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBreed());
        }
        final String _tmp = __intListExtrasConverter.formatIntList(value.getGoals());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void insert(final RecommendGoalRecord goal) {
    // The adapter's insert runs inside this transaction, which commits only if it returns without
    // throwing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecommendGoalRecord.insert(goal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RecommendGoalRecord findByBreedAndType(final String breed, final int type) {
    final String _sql = "SELECT * FROM recommend_goal WHERE breed = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null breed is bound as NULL, and breed = NULL is never true in SQL, so the query then
    // finds no row and the method returns null.
    if (breed == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, breed);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBreed = _cursor.getColumnIndexOrThrow("breed");
      final int _cursorIndexOfGoals = _cursor.getColumnIndexOrThrow("goals");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final RecommendGoalRecord _result;
      // Only the first matching row is read; with no match the result is null.
      if (_cursor.moveToFirst()) {
        _result = new RecommendGoalRecord();
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setBreed(_cursor.isNull(_cursorIndexOfBreed) ? null : _cursor.getString(_cursorIndexOfBreed));
        final String _tmp = _cursor.isNull(_cursorIndexOfGoals) ? null : _cursor.getString(_cursorIndexOfGoals);
        final ArrayList<Integer> _goals = __intListExtrasConverter.parseIntList(_tmp);
        // A NULL goals column, or text the converter parses to null, gives an empty list, so any
        // found record carries a non-null list.
        _result.setGoals(_goals == null ? new ArrayList<Integer>() : _goals);
        _result.setId(_cursor.getLong(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when a column lookup throws, so the cursor is closed and the pooled query
      // released.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
