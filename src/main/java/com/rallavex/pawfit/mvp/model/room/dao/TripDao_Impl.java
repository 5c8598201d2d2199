/*
 * Stores location points in the `trip` table and time windows in `trip_time_range`, scoping every
 * read and write by a uid. Inserts go through two INSERT OR REPLACE adapters. Single deletes and
 * clips each borrow a shared precompiled statement, bind uid and a timestamp, run it in their own
 * transaction, and hand it back. The composite operations (truncateAfter, trimBefore,
 * replaceTripsInRange, deleteBefore) run the base-class logic inside one outer transaction, so
 * every statement it issues commits or rolls back together. Reads bind arguments into a pooled
 * query and map the cursor columns onto record setters.
 */
package com.rallavex.pawfit.mvp.model.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rallavex.pawfit.mvp.model.room.record.TripRecord;
import com.rallavex.pawfit.mvp.model.room.record.TripTimeRangeRecord;

import java.util.ArrayList;
import java.util.List;

public final class TripDao_Impl extends TripDao {
  /**
   * Database that every adapter, statement and query below is bound to, and that opens and closes
   * each transaction.
   */
  private final RoomDatabase database;

  /**
   * Writes TripRecord rows; the column list in its SQL must stay in the same order as the bind
   * indexes 1 to 10.
   */
  private final EntityInsertionAdapter tripInsertionAdapter;

  /**
   * Writes TripTimeRangeRecord rows; an id of 0 is turned into NULL inside the SQL.
   */
  private final EntityInsertionAdapter timeRangeInsertionAdapter;

  /**
   * Removes a uid's points at or before a timestamp; the bound is inclusive.
   */
  private final SharedSQLiteStatement deleteTripsBeforeStatement;

  /**
   * Removes a uid's points at or after a timestamp (inclusive, despite "After" in the name).
   */
  private final SharedSQLiteStatement deleteTripsAfterStatement;

  /**
   * Removes ranges whose end is at or before the timestamp (inclusive), unlike
   * deleteRangesEndingBeforeStatement.
   */
  private final SharedSQLiteStatement deleteRangesEndingUpToStatement;

  /**
   * Removes ranges whose start is at or after the timestamp (inclusive).
   */
  private final SharedSQLiteStatement deleteRangesStartingFromStatement;

  /**
   * Raises the start of every range that starts before the timestamp up to that timestamp.
   */
  private final SharedSQLiteStatement shiftRangeStartBeforeStatement;

  /**
   * Lowers the end of every range that ends after the timestamp down to that timestamp.
   */
  private final SharedSQLiteStatement shiftRangeEndAfterStatement;

  /**
   * Removes ranges whose end is strictly before the timestamp, so a range ending exactly at it
   * survives.
   */
  private final SharedSQLiteStatement deleteRangesEndingBeforeStatement;

  /**
   * Raises range starts below the timestamp up to the timestamp; it backs clipRangeStart.
   */
  private final SharedSQLiteStatement shiftRangeStartStatement;

  public TripDao_Impl(RoomDatabase __db) {
    this.database = __db;
    this.tripInsertionAdapter = new EntityInsertionAdapter<TripRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts on a key overwrite the stored row instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `trip`(`updateTime`,`latitude`,`longitude`,`accuracy`,`LBSType`,`tenantId`,`projectId`,`tid`,`rid`,`uid`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripRecord value) {
        stmt.bindLong(1, value.getUpdateTime());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindDouble(4, value.getAccuracy());
        stmt.bindLong(5, value.getLBSType());
        stmt.bindLong(6, value.getTenantId());
        stmt.bindLong(7, value.getProjectId());
        stmt.bindLong(8, value.getTid());
        stmt.bindLong(9, value.getRid());
        stmt.bindLong(10, value.getUid());
      }
    };
    this.timeRangeInsertionAdapter = new EntityInsertionAdapter<TripTimeRangeRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) inserts NULL when the bound id is 0 and the id itself otherwise, so a
        // record with id 7 conflicts with and replaces the stored row 7.
        return "INSERT OR REPLACE INTO `trip_time_range`(`id`,`start`,`end`,`tid`,`uid`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripTimeRangeRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStart());
        stmt.bindLong(3, value.getEnd());
        stmt.bindLong(4, value.getTid());
        stmt.bindLong(5, value.getUid());
      }
    };
    this.deleteTripsBeforeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip WHERE uid=? AND updateTime <= ?";
        return _query;
      }
    };
    this.deleteTripsAfterStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip WHERE uid=? AND updateTime >= ?";
        return _query;
      }
    };
    this.deleteRangesEndingUpToStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_time_range WHERE uid=? AND `end` <= ?";
        return _query;
      }
    };
    this.deleteRangesStartingFromStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_time_range WHERE uid=? AND `start` >= ?";
        return _query;
      }
    };
    this.shiftRangeStartBeforeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bind order is new start, uid, threshold. Example: with ts=800, a range starting at 500
        // becomes 800, while one starting at 900 is left alone.
        final String _query = "UPDATE trip_time_range set start = ? WHERE uid=? AND start < ? ";
        return _query;
      }
    };
    this.shiftRangeEndAfterStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example: with ts=800, a range ending at 950 is cut to 800, and one ending at 700 is
        // unchanged.
        final String _query = "UPDATE trip_time_range set `end` = ? WHERE uid=? AND `end` > ? ";
        return _query;
      }
    };
    this.deleteRangesEndingBeforeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example: with ts=1000, a range ending at 999 is deleted and one ending at 1000 is kept.
        final String _query = "DELETE FROM trip_time_range WHERE uid = ? AND `end` < ?";
        return _query;
      }
    };
    this.shiftRangeStartStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE trip_time_range SET start = ? WHERE uid = ? AND start < ?";
        return _query;
      }
    };
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void truncateAfter(final long uid, final long start, final long end) {
    database.beginTransaction();
    try {
      super.truncateAfter(uid, start, end);
      // Success is marked only after the base call returns. If it throws, endTransaction in the
      // finally block rolls back every change it made.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Same wrapping for the base trimBefore: one transaction, with a rollback if it throws.
   */
  @Override
  public void trimBefore(final long uid, final long ts) {
    database.beginTransaction();
    try {
      super.trimBefore(uid, ts);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * All records go in one transaction. A failure partway rolls back the rows already written, and
   * an empty list commits nothing.
   */
  @Override
  public void insertTrips(final List<TripRecord> records) {
    database.beginTransaction();
    try {
      tripInsertionAdapter.insert(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Inserts or replaces one range in its own transaction.
   */
  @Override
  public void insertTimeRange(final TripTimeRangeRecord record) {
    database.beginTransaction();
    try {
      timeRangeInsertionAdapter.insert(record);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs the base replaceTripsInRange atomically, so its removal and insertion of points and range
   * are never seen half done.
   */
  @Override
  public void replaceTripsInRange(final List<TripRecord> records, final TripTimeRangeRecord record) {
    database.beginTransaction();
    try {
      super.replaceTripsInRange(records, record);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs the base deleteBefore atomically, in the same way as trimBefore.
   */
  @Override
  public void deleteBefore(final long uid, final long ts) {
    database.beginTransaction();
    try {
      super.deleteBefore(uid, ts);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction and released in the finally block after
   * endTransaction, so it is returned even when execution throws. Binds uid first, then ts.
   */
  @Override
  public void deleteTripsBefore(final long uid, final long ts) {
    final SupportSQLiteStatement _stmt = deleteTripsBeforeStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, uid);
      _stmt.bindLong(2, ts);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteTripsBeforeStatement.release(_stmt);
    }
  }

  /**
   * Deletes a uid's points from ts onward; a point at exactly ts is also removed.
   */
  @Override
  public void deleteTripsFrom(final long uid, final long ts) {
    final SupportSQLiteStatement _stmt = deleteTripsAfterStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, uid);
      _stmt.bindLong(2, ts);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteTripsAfterStatement.release(_stmt);
    }
  }

  /**
   * Deletes a uid's ranges that ended at or before ts.
   */
  @Override
  public void deleteTimeRangesEndedBy(final long uid, final long ts) {
    final SupportSQLiteStatement _stmt = deleteRangesEndingUpToStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, uid);
      _stmt.bindLong(2, ts);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteRangesEndingUpToStatement.release(_stmt);
    }
  }

  /**
   * Deletes a uid's ranges that begin at or after ts.
   */
  @Override
  public void deleteTimeRangesStartingFrom(final long uid, final long ts) {
    final SupportSQLiteStatement _stmt = deleteRangesStartingFromStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, uid);
      _stmt.bindLong(2, ts);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteRangesStartingFromStatement.release(_stmt);
    }
  }

  /**
   * Placeholders 1 and 3 both take ts, because the new start and the threshold are the same value.
   * Only the start column is changed.
   */
  @Override
  public void clipRangeStartOnly(final long uid, final long ts) {
    final SupportSQLiteStatement _stmt = shiftRangeStartBeforeStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, ts);
      _stmt.bindLong(2, uid);
      _stmt.bindLong(3, ts);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      shiftRangeStartBeforeStatement.release(_stmt);
    }
  }

  /**
   * Clamps range ends above ts down to ts. Binding follows the same ts, uid, ts order as the start
   * clips.
   */
  @Override
  public void clipRangeEnd(final long uid, final long ts) {
    final SupportSQLiteStatement _stmt = shiftRangeEndAfterStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, ts);
      _stmt.bindLong(2, uid);
      _stmt.bindLong(3, ts);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      shiftRangeEndAfterStatement.release(_stmt);
    }
  }

  /**
   * Clamps range starts below ts up to ts through shiftRangeStartStatement, with ts bound to both
   * the value and the threshold.
   */
  @Override
  public void clipRangeStart(final long uid, final long ts) {
    final SupportSQLiteStatement _stmt = shiftRangeStartStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, ts);
      _stmt.bindLong(2, uid);
      _stmt.bindLong(3, ts);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      shiftRangeStartStatement.release(_stmt);
    }
  }

  /**
   * Strict counterpart of deleteTimeRangesEndedBy: ranges ending exactly at ts are kept.
   */
  @Override
  public void deleteTimeRangesEndBefore(final long uid, final long ts) {
    final SupportSQLiteStatement _stmt = deleteRangesEndingBeforeStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, uid);
      _stmt.bindLong(2, ts);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteRangesEndingBeforeStatement.release(_stmt);
    }
  }

  /**
   * Returns the first row matching uid and tid, or null when none match. With several matches,
   * which row comes first is up to SQLite, because the query has no ORDER BY.
   */
  @Override
  public TripTimeRangeRecord getTimeRange(final long uid, final long tid) {
    final String _sql = "SELECT * FROM trip_time_range WHERE uid =? AND tid = ?";
    // Borrows a pooled query sized for 2 arguments; the finally block returns it after the cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column, and
      // that happens before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final TripTimeRangeRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new TripTimeRangeRecord();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setStart(_cursor.getLong(_cursorIndexOfStart));
        _result.setEnd(_cursor.getLong(_cursorIndexOfEnd));
        _result.setTid(_cursor.getLong(_cursorIndexOfTid));
        _result.setUid(_cursor.getLong(_cursorIndexOfUid));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a uid's points for one tid with s <= updateTime <= e, oldest first. Example: s=100,
   * e=200 includes points at 100 and at 200. With no match it returns an empty list, never null.
   */
  @Override
  public List<TripRecord> getTripsBetween(final long uid, final long tid, final long s,
      final long e) {
    final String _sql = "SELECT * FROM trip WHERE uid=? AND tid = ? AND updateTime>= ? AND updateTime<=? ORDER BY updateTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, s);
    _argIndex = 4;
    _statement.bindLong(_argIndex, e);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfLBSType = _cursor.getColumnIndexOrThrow("LBSType");
      final int _cursorIndexOfTenantId = _cursor.getColumnIndexOrThrow("tenantId");
      final int _cursorIndexOfProjectId = _cursor.getColumnIndexOrThrow("projectId");
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      // The list is presized to the cursor's row count, so it never grows while rows are added.
      final List<TripRecord> _result = new ArrayList<TripRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TripRecord _item;
        _item = new TripRecord();
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        _item.setAccuracy(_cursor.getDouble(_cursorIndexOfAccuracy));
        _item.setLBSType(_cursor.getInt(_cursorIndexOfLBSType));
        _item.setTenantId(_cursor.getInt(_cursorIndexOfTenantId));
        _item.setProjectId(_cursor.getInt(_cursorIndexOfProjectId));
        _item.setTid(_cursor.getLong(_cursorIndexOfTid));
        _item.setRid(_cursor.getLong(_cursorIndexOfRid));
        _item.setUid(_cursor.getLong(_cursorIndexOfUid));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before returning the query to the pool, whether mapping succeeded or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }
}
