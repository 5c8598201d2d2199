/*
 * Room data access for activity samples and for the time range of stored activity kept per uid and
 * tid. Each abstract method is one SQL statement. The three @Transaction methods chain them so
 * that activities and range rows change together. truncateAfter drops data from a time onward and
 * lowers range ends. deleteBefore drops older data and raises range starts.
 * replaceActivitiesInRange swaps the activities in a window and writes a new range row.
 * ActivityDao_Impl supplies the SQL and runs each call inside a database transaction.
 */
package com.rallavex.pawfit.mvp.model.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord;
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord;
import com.orhanobut.logger.Logger;

import java.util.List;

@Dao
public abstract class ActivityDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertActivities(List<ActivityRecord> types);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTimeRange(ActivityTimeRangeRecord range);

    /**
     * BETWEEN includes both ends, so rows stamped exactly at start or end are returned.
     */
    @Query("SELECT * FROM activity WHERE uid = :uid AND tid = :tid " +
            " AND (time BETWEEN :start AND :end) ")
    public abstract List<ActivityRecord> getActivitiesBetween(long uid, long tid, long start, long end);

    @Query("DELETE FROM activity WHERE uid=:uid AND time <= :time")
    public abstract void deleteActivitiesBefore(long uid, long time);

    @Query("DELETE FROM activity WHERE uid=:uid AND tid =:tid AND time >= :startTime AND time<= :endTime")
    public abstract void deleteActivitiesInRange(long uid, long tid,long startTime,long endTime);

    @Query("SELECT * FROM activity_time_range WHERE uid =:uid AND tid = :tid")
    public abstract ActivityTimeRangeRecord getTimeRange(long uid, long tid);

    @Query("DELETE FROM activity WHERE uid=:uid AND time >= :time")
    public abstract void deleteActivitiesFrom(long uid, long time);

    @Query("DELETE FROM activity_time_range WHERE uid=:uid AND `start` >= :time")
    public abstract void deleteTimeRangesFrom(long uid, long time);

    @Query("DELETE FROM activity_time_range WHERE uid=:uid AND `end` <= :time")
    public abstract void deleteTimeRangesBefore(long uid, long time);

    /**
     * Raises any start below time up to time: start 100 with time 250 becomes 250, and starts
     * already at or above time stay as they are.
     */
    @Query("UPDATE activity_time_range SET start = :time WHERE uid = :uid AND start < :time")
    public abstract void clipRangeStart(long uid, long time);

    /**
     * Has no tid filter, so the end of every range row of the user that is past time is lowered to
     * time.
     */
    @Query("UPDATE activity_time_range set `end` = :time WHERE uid=:uid AND `end` > :time ")
    public abstract void clipRangeEnd(long uid, long time);

    @Query("UPDATE activity_time_range set start = :time WHERE uid=:uid AND start < :time ")
    public abstract void clipRangeStartOnly(long uid, long time);

    @Transaction
    public void truncateAfter(long uid, long tid, long time) {
        ActivityTimeRangeRecord range = getTimeRange(uid, tid);
        // Nothing is deleted when this uid and tid have no range row or its end is 0; once past
        // this check, the three steps below act on every tid of the user.
        if (range == null || range.getEnd() == 0L) return;
        // The order matters: ranges starting at or after time are removed before ends are clipped,
        // so none is left with end below start. Ranges [100,300] and [400,500] with time 250 end
        // as a single range [100,250].
        deleteActivitiesFrom(uid, time);
        deleteTimeRangesFrom(uid, time);
        clipRangeEnd(uid, time);
    }


    @Transaction
    public void deleteBefore(long uid, long time) {
        // Activities stamped exactly at time are deleted here, while a surviving range is clipped
        // to start at time.
        deleteActivitiesBefore(uid, time);
        // Ranges [100,200] and [300,500] with time 350: the first is deleted because 200 <= 350,
        // and the next step turns the second into [350,500].
        deleteTimeRangesBefore(uid, time);
        clipRangeStartOnly(uid, time);
    }



    @Transaction
    public void replaceActivitiesInRange(long uid, long tid, long startTime, long endTime,
                                       List<ActivityRecord> activities,
                                       ActivityTimeRangeRecord range) {
        Logger.d("insertWithRange： removeActivitiesBetween " + startTime + " ~ " + endTime);
        // Clears the window for this tid at both inclusive ends before inserting, so samples
        // missing from the new list do not survive; the range row is written with REPLACE.
        deleteActivitiesInRange(uid,tid,startTime,endTime);
        insertActivities(activities);
        insertTimeRange(range);
    }
}
