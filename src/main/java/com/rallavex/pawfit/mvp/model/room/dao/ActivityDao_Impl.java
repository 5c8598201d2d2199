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

/**
 * Room implementation of ActivityDao. Every write sits between the same three __db calls. The
 * first comes before the work, the second is reached only if the work finished without throwing,
 * and the third is in finally so it runs on every path.
 */
public final class ActivityDao_Impl extends ActivityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ActivityTimeRangeRecord> __insertionAdapterOfActivityTimeRangeRecord;

  private final EntityInsertionAdapter<ActivityRecord> __insertionAdapterOfActivityRecord;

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
      public String d() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh rowid. A nonzero id
        // replaces the row that already holds that id.
        return "INSERT OR REPLACE INTO `activity_time_range`(`id`,`start`,`end`,`tid`,`uid`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(SupportSQLiteStatement stmt, ActivityTimeRangeRecord value) {
        // Bind positions 1 to 5 must match the order of the column list above.
        stmt.J0(1, value.getId());
        stmt.J0(2, value.getStart());
        stmt.J0(3, value.getEnd());
        stmt.J0(4, value.getTid());
        stmt.J0(5, value.getUid());
      }
    };
    this.__insertionAdapterOfActivityRecord = new EntityInsertionAdapter<ActivityRecord>(__db) {
      @Override
      public String d() {
        // With OR REPLACE, a new row that clashes on a unique or primary key replaces the old row
        // instead of failing.
        return "INSERT OR REPLACE INTO `activity`(`time`,`uid`,`tid`,`active`,`rest`,`distance`,`calorie`,`pace`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(SupportSQLiteStatement stmt, ActivityRecord value) {
        // Positions follow the column list. Reordering either side silently shifts values into the
        // wrong columns.
        stmt.J0(1, value.getTime());
        stmt.J0(2, value.getUid());
        stmt.J0(3, value.getTid());
        stmt.i(4, value.getActive());
        stmt.i(5, value.getRest());
        stmt.i(6, value.getDistance());
        stmt.i(7, value.getCalorie());
        stmt.J0(8, value.getPace());
      }
    };
    this.__preparedStmtOfDeleteActivitiesBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM activity WHERE uid=? AND time <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTimeRangesBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM activity_time_range WHERE uid=? AND `end` <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClipRangeStartOnly = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE activity_time_range set start = ? WHERE uid=? AND start < ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivitiesFrom = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM activity WHERE uid=? AND time >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTimeRangesFrom = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM activity_time_range WHERE uid=? AND `start` >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClipRangeEnd = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE activity_time_range set `end` = ? WHERE uid=? AND `end` > ? ";
        return _query;
      }
    };
    this.__preparedStmtOfClipRangeStart = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE activity_time_range SET start = ? WHERE uid = ? AND start < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivitiesInRange = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM activity WHERE uid=? AND tid =? AND time >= ? AND time<= ?";
        return _query;
      }
    };
  }

  @Override
  public void truncateAfter(final long uid, final long tid, final long time) {
    __db.b();
    try {
      // The base method's lookup and writes run inside this outer bracket. Each inner write opens
      // its own bracket as well. If any step throws, the second __db call is skipped for the outer
      // bracket too.
      super.truncateAfter(uid, tid, time);
      __db.v();
    } finally {
      __db.h();
    }
  }

  @Override
  public void deleteBefore(final long uid, final long time) {
    __db.b();
    try {
      super.deleteBefore(uid, time);
      __db.v();
    } finally {
      __db.h();
    }
  }

  @Override
  public void insertActivities(final List<ActivityRecord> types) {
    __db.b();
    try {
      __insertionAdapterOfActivityRecord.h(types);
      __db.v();
    } finally {
      __db.h();
    }
  }

  @Override
  public void insertTimeRange(final ActivityTimeRangeRecord range) {
    __db.b();
    try {
      __insertionAdapterOfActivityTimeRangeRecord.i(range);
      __db.v();
    } finally {
      __db.h();
    }
  }

  @Override
  public void replaceActivitiesInRange(final long uid, final long tid, final long startTime,
      final long endTime, final List<ActivityRecord> activities,
      final ActivityTimeRangeRecord range) {
    __db.b();
    try {
      super.replaceActivitiesInRange(uid, tid, startTime, endTime, activities, range);
      __db.v();
    } finally {
      __db.h();
    }
  }

  @Override
  public List<ActivityRecord> getActivitiesBetween(final long uid, final long tid, final long start,
      final long end) {
    // BETWEEN is inclusive on both ends.
    final String _sql = "SELECT * FROM activity WHERE uid = ? AND tid = ?  AND (time BETWEEN ? AND ?) ";
    // The 4 is the number of ? placeholders and must change along with the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(_sql, 4);
    int _argIndex = 1;
    _statement.J0(_argIndex, uid);
    _argIndex = 2;
    _statement.J0(_argIndex, tid);
    _argIndex = 3;
    _statement.J0(_argIndex, start);
    _argIndex = 4;
    _statement.J0(_argIndex, end);
    final Cursor _cursor = __db.r(_statement);
    try {
      // Indexes are looked up by name once, so the table's column order does not matter. A missing
      // column throws here.
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfRest = _cursor.getColumnIndexOrThrow("rest");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfCalorie = _cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfPace = _cursor.getColumnIndexOrThrow("pace");
      // Sized from the row count up front. An empty result gives an empty list, never null.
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
        _tmpPace = _cursor.getInt(_cursorIndexOfPace);
        _item.setPace(_tmpPace);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed, and m() runs on the statement, even when reading a row throws.
      _cursor.close();
      _statement.m();
    }
  }

  @Override
  public ActivityTimeRangeRecord getTimeRange(final long uid, final long tid) {
    final String _sql = "SELECT * FROM activity_time_range WHERE uid =? AND tid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(_sql, 2);
    int _argIndex = 1;
    _statement.J0(_argIndex, uid);
    _argIndex = 2;
    _statement.J0(_argIndex, tid);
    final Cursor _cursor = __db.r(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final ActivityTimeRangeRecord _result;
      // Only the first matching row is read, so extra rows for the same uid and tid are ignored.
      // No match returns null.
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
      _statement.m();
    }
  }

  @Override
  public void deleteActivitiesBefore(final long uid, final long time) {
    // The statement obtained here is passed to f() in finally, after the third __db call, on every
    // path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivitiesBefore.a();
    __db.b();
    try {
      int _argIndex = 1;
      _stmt.J0(_argIndex, uid);
      _argIndex = 2;
      _stmt.J0(_argIndex, time);
      _stmt.v();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfDeleteActivitiesBefore.f(_stmt);
    }
  }

  @Override
  public void deleteActivitiesInRange(final long uid, final long tid, final long startTime,
      final long endTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivitiesInRange.a();
    __db.b();
    try {
      int _argIndex = 1;
      _stmt.J0(_argIndex, uid);
      _argIndex = 2;
      _stmt.J0(_argIndex, tid);
      _argIndex = 3;
      // Both bounds are inclusive here (>= and <=).
      _stmt.J0(_argIndex, startTime);
      _argIndex = 4;
      _stmt.J0(_argIndex, endTime);
      _stmt.v();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfDeleteActivitiesInRange.f(_stmt);
    }
  }

  @Override
  public void deleteActivitiesFrom(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivitiesFrom.a();
    __db.b();
    try {
      int _argIndex = 1;
      _stmt.J0(_argIndex, uid);
      _argIndex = 2;
      _stmt.J0(_argIndex, time);
      _stmt.v();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfDeleteActivitiesFrom.f(_stmt);
    }
  }

  @Override
  public void deleteTimeRangesFrom(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTimeRangesFrom.a();
    __db.b();
    try {
      int _argIndex = 1;
      _stmt.J0(_argIndex, uid);
      _argIndex = 2;
      _stmt.J0(_argIndex, time);
      _stmt.v();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfDeleteTimeRangesFrom.f(_stmt);
    }
  }

  @Override
  public void deleteTimeRangesBefore(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTimeRangesBefore.a();
    __db.b();
    try {
      int _argIndex = 1;
      _stmt.J0(_argIndex, uid);
      _argIndex = 2;
      _stmt.J0(_argIndex, time);
      _stmt.v();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfDeleteTimeRangesBefore.f(_stmt);
    }
  }

  @Override
  public void clipRangeStart(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipRangeStart.a();
    __db.b();
    try {
      int _argIndex = 1;
      // Placeholders are numbered in SQL text order: time for SET, then uid, then time again for
      // the WHERE. So time is bound twice.
      _stmt.J0(_argIndex, time);
      _argIndex = 2;
      _stmt.J0(_argIndex, uid);
      _argIndex = 3;
      _stmt.J0(_argIndex, time);
      _stmt.v();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfClipRangeStart.f(_stmt);
    }
  }

  @Override
  public void clipRangeEnd(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipRangeEnd.a();
    __db.b();
    try {
      int _argIndex = 1;
      // Same order as the UPDATE text: time, uid, time.
      _stmt.J0(_argIndex, time);
      _argIndex = 2;
      _stmt.J0(_argIndex, uid);
      _argIndex = 3;
      _stmt.J0(_argIndex, time);
      _stmt.v();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfClipRangeEnd.f(_stmt);
    }
  }

  @Override
  public void clipRangeStartOnly(final long uid, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipRangeStartOnly.a();
    __db.b();
    try {
      int _argIndex = 1;
      // Same order as the UPDATE text: time, uid, time.
      _stmt.J0(_argIndex, time);
      _argIndex = 2;
      _stmt.J0(_argIndex, uid);
      _argIndex = 3;
      _stmt.J0(_argIndex, time);
      _stmt.v();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfClipRangeStartOnly.f(_stmt);
    }
  }
}
