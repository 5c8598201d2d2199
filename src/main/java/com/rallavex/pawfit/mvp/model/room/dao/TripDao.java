/*
 * Room data access for trip records, stamped by updateTime, and for the time range of stored trips
 * kept per user. Four @Transaction methods build on the single-statement queries. truncateAfter
 * drops trips and ranges from a time onward and lowers range ends. deleteBefore and trimBefore
 * drop older trips and ranges and raise range starts. replaceTripsInRange stores new trips
 * together with a range row.
 */
package com.rallavex.pawfit.mvp.model.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.rallavex.pawfit.mvp.model.room.record.TripRecord;
import com.rallavex.pawfit.mvp.model.room.record.TripTimeRangeRecord;

import java.util.List;

@Dao
public abstract class TripDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTrips(List<TripRecord> types);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTimeRange(TripTimeRangeRecord range);

    @Query("SELECT * FROM trip_time_range WHERE uid =:uid AND tid = :tid")
    public abstract TripTimeRangeRecord getTimeRange(long uid, long tid);

    /**
     * Uses strict <, unlike deleteTimeRangesEndedBy. With time 300, a range [200,300] survives
     * here and is clipped to [300,300] by trimBefore, while deleteBefore removes it.
     */
    @Query("DELETE FROM trip_time_range WHERE uid = :uid AND `end` < :time")
    public abstract void deleteTimeRangesEndBefore(long uid, long time);

    @Query("DELETE FROM trip_time_range WHERE uid=:uid AND `start` >= :time")
    public abstract void deleteTimeRangesStartingFrom(long uid, long time);

    @Query("DELETE FROM trip_time_range WHERE uid=:uid AND `end` <= :time")
    public abstract void deleteTimeRangesEndedBy(long uid, long time);

    @Query("DELETE FROM trip WHERE uid=:uid AND updateTime >= :time")
    public abstract void deleteTripsFrom(long uid, long time);

    @Query("DELETE FROM trip WHERE uid=:uid AND updateTime <= :time")
    public abstract void deleteTripsBefore(long uid, long time);

    @Query("UPDATE trip_time_range SET start = :time WHERE uid = :uid AND start < :time")
    public abstract void clipRangeStart(long uid, long time);

    @Query("UPDATE trip_time_range set `end` = :time WHERE uid=:uid AND `end` > :time ")
    public abstract void clipRangeEnd(long uid, long time);

    @Query("UPDATE trip_time_range set start = :time WHERE uid=:uid AND start < :time ")
    public abstract void clipRangeStartOnly(long uid, long time);

    /**
     * Bounds are inclusive, and the list comes back oldest updateTime first.
     */
    @Query("SELECT * FROM trip WHERE uid=:uid AND tid = :tid AND updateTime>= :startTime AND updateTime<=:endTime ORDER BY updateTime ASC")
    public abstract List<TripRecord> getTripsBetween(long uid, long tid, long startTime, long endTime);

    @Transaction
    public void truncateAfter(long uid, long tid, long time) {
        TripTimeRangeRecord range = getTimeRange(uid, tid);
        // Nothing changes when this uid and tid have no range row or its end is 0; the deletions
        // below cover every tid of the user.
        if (range == null || range.getEnd() == 0L) return;

        deleteTripsFrom(uid, time);

        // Ranges starting at or after time go before ends are clipped, so clipping never leaves an
        // end below its start.
        deleteTimeRangesStartingFrom(uid, time);

        clipRangeEnd(uid, time);
    }

    @Transaction
    public void deleteBefore(long uid, long time) {
        deleteTripsBefore(uid, time);

        deleteTimeRangesEndedBy(uid, time);

        clipRangeStartOnly(uid, time);
    }

    @Transaction
    public void replaceTripsInRange(List<TripRecord> trips, TripTimeRangeRecord range) {
        // Existing trips in the window are not deleted first: trips that conflict on a key are
        // replaced and all others stay.
        insertTrips(trips);
        insertTimeRange(range);
    }

    @Transaction
    public void trimBefore(long uid, long time) {
        // Ranges wholly before time are deleted before starts are raised, so only ranges still
        // reaching past time are clipped.
        deleteTimeRangesEndBefore(uid, time);

        clipRangeStart(uid, time);

        deleteTripsBefore(uid, time);
    }
}
