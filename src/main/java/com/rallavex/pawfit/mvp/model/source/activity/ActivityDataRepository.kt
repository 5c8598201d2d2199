/*
 * Puts a local and a remote activity source behind one ActivityDataSource. Writes, cache marks,
 * request building and time-range lookups all go to the local source. queryActivityStat2 is the
 * only method that can reach the remote source. For a pet with a tracker, it clears the local
 * cache mark and builds a request from local state. If both bounds of that request are nonzero, it
 * fetches that window remotely and saves the result locally, then re-reads the local store so
 * callers get stored data. queryDailyActivityStat merges those records and groups them by day.
 */
package com.rallavex.pawfit.mvp.model.source.activity

import com.rallavex.base.ext.observeOnComputation
import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.floorToMinute
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.startOfDay
import com.rallavex.pawfit.mvp.model.convert.MergeActivityStatConverter
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityRequest
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.orhanobut.logger.Logger
import io.reactivex.Observable

class ActivityDataRepository(
    private val activityLocalDataSource: ActivityDataSource,
    private val activityRemoteDataSource: ActivityDataSource
) : ActivityDataSource {


    override fun saveActivityRecords(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long,
        records: List<ActivityRecord>,
        activityRequest: ActivityRequest
    ) {
        activityLocalDataSource.saveActivityRecords(user, pet, start, end, records, activityRequest)
    }

    override suspend fun deleteRecordsBefore(userRecord: UserRecord, beforeTime: Long) {
        activityLocalDataSource.deleteRecordsBefore(userRecord, beforeTime)
    }

    override fun createActivityRequest(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): ActivityRequest {
        return activityLocalDataSource.createActivityRequest(user, pet, start, end)
    }

    override fun updateSyncTime(user: UserRecord, tid: Long, time: Long) {
        activityLocalDataSource.updateSyncTime(user, tid, time)
    }

    override fun clearCache(user: UserRecord, tid: Long) {
        activityLocalDataSource.clearCache(user, tid)
    }

    override fun deleteBefore(user: UserRecord, time: Long) {
        activityLocalDataSource.deleteBefore(user, time)
    }

    override fun queryDailyActivityStat(
        user: UserRecord,
        pet: BasePetRecord,
        startDay: Day,
        endDay: Day
    ): Observable<Map<Day, List<ActivityRecord>>> {
        // The window runs from the start of startDay to the end of endDay, so partial days are
        // never requested here.
        return queryActivityStat2(
            user,
            pet,
            startDay.startTime,
            endDay.endTime
        )
            .observeOnComputation()
            .map { all ->
                MergeActivityStatConverter.merge(all).groupBy {
                    // Only days that have at least one merged record get a key, so days with no
                    // activity are missing from the map rather than mapped to an empty list.
                    Day.fromTimeMillis(it.time)
                }
            }
            .observeOnMainThread()
    }

    override fun queryTimeRange(
        user: UserRecord,
        pet: BasePetRecord
    ): ActivityTimeRangeRecord? {
        return activityLocalDataSource.queryTimeRange(user, pet)
    }

    override fun queryActivityStat2(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): Observable<List<ActivityRecord>> {
        // The clock is read once so that the minute cutoff and today's start come from the same
        // instant.
        val now = now().timeInMillis

        val todayStartTimeInMillis = calendarFromMillis(now).startOfDay()

        // Records whose time is later than the current whole minute are filtered out on both paths
        // below.
        val nowMinute = floorToMinute(now)
        Logger.d("queryActivityStat start = $start, end = $end")
        // Without a tracker only stored data is read: there is no remote call, no cache clearing
        // and no sync-time update.
        if (!pet.hasTracker()) {
            return activityLocalDataSource.queryActivityStat2(
                user, pet, start, end
            ).subscribeOnIo()
                .map {
                    it.filter { activity ->
                        activity.time <= nowMinute
                    }
                }
        }

        return Observable.fromCallable {
            // The cache mark is cleared before the request is built, so the request reflects the
            // cleared state; both run on the io scheduler when subscribed.
            activityLocalDataSource.clearCache(user, pet.tid)
            createActivityRequest(
                user, pet, start, end
            )
        }.subscribeOnIo()
            .flatMap { activityReq ->
                val requestRemote = if (activityReq.queryStartTime != 0L
                    && activityReq.queryEndTime != 0L
                ) {
                    Logger.d("queryActivityStat queryStartTime = ${activityReq.queryStartTime}, end = ${activityReq.queryEndTime}")

                    // The remote window is widened back to the start of the day that holds
                    // queryStartTime, and the same widened bounds are passed when saving.
                    val remoteTime = calendarFromMillis(activityReq.queryStartTime).startOfDay()
                    val remoteEndTime = activityReq.queryEndTime
                    activityRemoteDataSource.queryActivityStat2(
                        user, pet, remoteTime, remoteEndTime
                    ).observeOnIo()
                        .doOnNext {
                            // Each remote batch is saved before the local re-read below, so that
                            // read includes the fetched data.
                            activityLocalDataSource.saveActivityRecords(
                                user,
                                pet,
                                remoteTime,
                                remoteEndTime,
                                it,
                                activityReq
                            )
                        }
                } else {
                    // Emits one item so that the flatMap below still runs the local query when
                    // nothing needs fetching.
                    Observable.just(0)
                }

                requestRemote.observeOnIo()
                    //保证再查询取一次数据库结果
                    .flatMap {
                        // This runs once per upstream item, so a remote source that emits several
                        // lists triggers several local reads.
                        activityLocalDataSource.queryActivityStat2(
                            user, pet, start, end
                        )
                    }.doOnNext {
                        // The sync time is set to the start of yesterday: if today starts at T,
                        // the stored value is T minus 86,400,000 ms.
                        updateSyncTime(user, pet.tid, todayStartTimeInMillis - 86400000L)
                    }.map {
                        it.filter { activity ->
                            activity.time <= nowMinute
                        }
                    }
            }
    }
}
