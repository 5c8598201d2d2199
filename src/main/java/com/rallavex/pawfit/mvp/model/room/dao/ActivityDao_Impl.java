/*
 * Concrete ActivityDao bound to one RoomDatabase. The constructor builds insert adapters and
 * reusable compiled statements for each write query. Read methods bind their arguments into a
 * pooled RoomSQLiteQuery and map cursor rows onto record setters. Each write runs between
 * beginTransaction and endTransaction and commits only if setTransactionSuccessful was reached.
 * The composite methods wrap the super implementation in an outer transaction, so the inner write
 * transactions nest inside it and a failure in any step rolls back every step.
 */
package com.rallavex.pawfit.mvp.model.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord;
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord;

import java.util.ArrayList;
import java.util.List;

public final class ActivityDao_Impl extends ActivityDao {
  /**
   * Every query, statement and transaction in this class runs on this database.
   */
  private final RoomDatabase __db;

  /**
   * Writes time range rows with INSERT OR REPLACE, so a row with a matching key is overwritten
   * instead of failing.
   */
  private final EntityInsertionAdapter<ActivityTimeRangeRecord> __insertionAdapterOfActivityTimeRangeRecord;

  /**
   * Writes activity rows with INSERT OR REPLACE, so a conflicting row is overwritten instead of
   * failing.
   */
  private final EntityInsertionAdapter<ActivityRecord> __insertionAdapterOfActivityRecord;

  /**
   * Each SharedSQLiteStatement below compiles its query once and hands the same statement back to
   * later calls; every acquire is paired with a release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteActivitiesBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTimeRangesBefore;

  private final SharedSQLiteStatement __preparedStmtOfClipRangeStartOnly;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivitiesFrom;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTimeRangesFrom;

  private final SharedSQLiteStatement __preparedStmtOfClipRangeEnd;

  private final SharedSQLiteStatement __preparedStmtOfClipRangeStart;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivitiesInRange;

  public ActivityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActivityTimeRangeRecord = new EntityInsertionAdapter<ActivityTimeRangeRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which lets SQLite assign the key for a new record,
        // while a nonzero id replaces the row that already has that id.
        return "INSERT OR REPLACE INTO `activity_time_range`(`id`,`start`,`end`,`tid`,`uid`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActivityTimeRangeRecord value) {
        // Binding indexes start at 1 and must follow the column order in the INSERT text above.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStart());
        stmt.bindLong(3, value.getEnd());
        stmt.bindLong(4, value.getTid());
        stmt.bindLong(5, value.getUid());
      }
    };
    this.__insertionAdapterOfActivityRecord = new EntityInsertionAdapter<ActivityRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `activity`(`time`,`uid`,`tid`,`active`,`rest`,`distance`,`calorie`,`pace`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActivityRecord value) {
        stmt.bindLong(1, value.getTime());
        stmt.bindLong(2, value.getUid());
        stmt.bindLong(3, value.getTid());
        // The four measures are stored as doubles, and pace is stored as a long.
        stmt.bindDouble(4, value.getActive());
        stmt.bindDouble(5, value.getRest());
        stmt.bindDouble(6, value.getDistance());
        stmt.bindDouble(7, value.getCalorie());
        stmt.bindLong(8, value.getPace());
      }
    };
    this.__preparedStmtOfDeleteActivitiesBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity WHERE uid=? AND time <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTimeRangesBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity_time_range WHERE uid=? AND `end` <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClipRangeStartOnly = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same SQL as the ClipRangeStart statement, kept as a separate shared statement.
        final String _query = "UPDATE activity_time_range set start = ? WHERE uid=? AND start < ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivitiesFrom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity WHERE uid=? AND time >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTimeRangesFrom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity_time_range WHERE uid=? AND `start` >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClipRangeEnd = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // `end` is quoted because END is an SQL keyword.
        final String _query = "UPDATE activity_time_range set `end` = ? WHERE uid=? AND `end` > ? ";
        return _query;
      }
    };
    this.__preparedStmtOfClipRangeStart = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE activity_time_range SET start = ? WHERE uid = ? AND start < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivitiesInRange = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity WHERE uid=? AND tid =? AND time >= ? AND time<= ?";
        return _query;
      }
    };
  }

  @Override
  public void truncateAfter(final long uid, final long tid, final long time) {
    // endTransaction in finally commits only if setTransactionSuccessful ran; an exception from
    // super skips that call, so every step in super is rolled back.
    __db.beginTransaction();
    try {
      // The calls inside super dispatch to this class's overrides, and each of them opens a
      // transaction nested in this one.
      super.truncateAfter(uid, tid, time);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBefore(final long uid, final long time) {
    __db.beginTransaction();
    try {
      super.deleteBefore(uid, time);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertActivities(final List<ActivityRecord> types) {
    __db.beginTransaction();
    try {
      // Inserts each record of the list in turn inside one transaction, so a failure part way
      // through keeps none of them; an empty list writes nothing.
      __insertionAdapterOfActivityRecord.insert(types);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTimeRange(final ActivityTimeRangeRecord range) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfActivityTimeRangeRecord.insert(range);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceActivitiesInRange(final long uid, final long tid, final long startTime,
      final long endTime, final List<ActivityRecord> activities,
      final ActivityTimeRangeRecord range) {
    __db.beginTransaction();
    try {
      // The delete, the activity inserts and the range write commit together or not at all.
      super.replaceActivitiesInRange(uid, tid, startTime, endTime, activities, range);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ActivityRecord> getActivitiesBetween(final long uid, final long tid, final long start,
      final long end) {
    // The doubled spaces come from the concatenated annotation text and have no effect on the
    // query.
    final String _sql = "SELECT * FROM activity WHERE uid = ? AND tid = ?  AND (time BETWEEN ? AND ?) ";
    // Takes a pooled query sized for four arguments; it is returned to the pool by release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, start);
    _argIndex = 4;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once, before any rows are read; a missing column throws here
      // instead of giving wrong values.
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfRest = _cursor.getColumnIndexOrThrow("rest");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfCalorie = _cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfPace = _cursor.getColumnIndexOrThrow("pace");
      // Sized to the row count; when no rows match, an empty list is returned, never null.
      final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ActivityRecord _item;
        _item = new ActivityRecord();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final double _tmpActive;
        _tmpActive = _cursor.getDouble(_cursorIndexOfActive);
        _item.setActive(_tmpActive);
        final double _tmpRest;
        _tmpRest = _cursor.getDouble(_cursorIndexOfRest);
        _item.setRest(_tmpRest);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpCalorie;
        _tmpCalorie = _cursor.getDouble(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final int _tmpPace;
        // Pace is read back with getInt, so only values inside int range come back as they were
        // bound.
        _tmpPace = _cursor.getInt(_cursorIndexOfPace);
        _item.setPace(_tmpPace);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ActivityTimeRangeRecord getTimeRange(final long uid, final long tid) {
    final String _sql = "SELECT * FROM activity_time_range WHERE uid =? AND tid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final ActivityTimeRangeRecord _result;
      // Only the first matching row is mapped and any others are ignored; no row gives null, which
      // truncateAfter checks for.
      if(_cursor.moveToFirst()) {
        _result = new ActivityTimeRangeRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _result.setTid(_tmpTid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteActivitiesBefore(final long uid, final long time) {
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivitiesBefore.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, time);
      // The count of deleted rows is returned but not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivitiesBefore.release(_stmt);
    }
  }

  @Override
  public void deleteActivitiesInRange(final long uid, final long tid, final long startTime,
      final long endTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivitiesInRange.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, tid);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, startTime);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, endTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivitiesInRange.release(_stmt);
    }
  }

  @Override
  public void deleteActivitiesFrom(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivitiesFrom.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, time);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivitiesFrom.release(_stmt);
    }
  }

  @Override
  public void deleteTimeRangesFrom(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTimeRangesFrom.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, time);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTimeRangesFrom.release(_stmt);
    }
  }

  @Override
  public void deleteTimeRangesBefore(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTimeRangesBefore.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, time);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTimeRangesBefore.release(_stmt);
    }
  }

  @Override
  public void clipRangeStart(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipRangeStart.acquire();
    __db.beginTransaction();
    try {
      // time is bound twice, as the new value at index 1 and as the filter at index 3, with uid
      // between them, following the order of ? in the SQL. clipRangeStart(7, 250) runs SET
      // start=250 WHERE uid=7 AND start<250.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, time);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, time);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClipRangeStart.release(_stmt);
    }
  }

  @Override
  public void clipRangeEnd(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipRangeEnd.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Same layout as above: clipRangeEnd(7, 250) runs SET end=250 WHERE uid=7 AND end>250.
      _stmt.bindLong(_argIndex, time);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, time);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClipRangeEnd.release(_stmt);
    }
  }

  @Override
  public void clipRangeStartOnly(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipRangeStartOnly.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Same binding order as clipRangeStart, on the duplicate query text.
      _stmt.bindLong(_argIndex, time);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, time);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClipRangeStartOnly.release(_stmt);
    }
  }
}
