/*
 * Serves activity records and their cached time span from the local database through UserDao, and
 * works out which part of a requested span still has to be fetched. createActivityRequest compares
 * the requested start and end with the stored span and returns a request. saveActivityRecords then
 * floors each record's time to the minute and stores the records together with the span taken from
 * that request. The other methods pass straight to matching DAO calls. queryDailyActivityStat is
 * declared Nothing and never returns normally.
 */
package com.rallavex.pawfit.mvp.model.source.activity.local

import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.ext.floorToMinute
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityRequest
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataSource
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActivityLocalDataSource(private val userDao: UserDao) : ActivityDataSource {
    override fun queryTimeRange(
        user: UserRecord,
        pet: BasePetRecord,
    ): ActivityTimeRangeRecord? {
        return userDao.queryActivityTimeRange(user.id, pet.tid)
    }
    override fun queryActivityStat2(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): Observable<List<ActivityRecord>> {
        // fromCallable defers the DAO query until subscription, so each subscriber runs a fresh
        // query over start..end.
        return Observable.fromCallable {
            // 从缓存数据库取出数据
            if (pet.hasTracker())
                // Pets with a tracker are looked up by tid, others by pid.
                userDao.queryActivityRecordsByTid(user.id, pet.tid, start, end)
            else userDao.queryActivityRecordsByPid(user.id, pet.pid, start, end)

        }.subscribeOnIo()
            .doOnNext {
                val today = Day.fromCalendar(now())

                val size = it.filter { activityRecord ->
                    Day.fromTimeMillis(activityRecord.time) == today
                }.size
                "size = $size"

            }

    }

    /**
     * 主要做时间的 floor
     */
    override fun saveActivityRecords(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long,
        records: List<ActivityRecord>,
        activityRequest: ActivityRequest
    ) {
        // Times are changed in place on the caller's records before insertion, so the caller sees
        // the floored values too.
        records.forEach {
            it.time = floorToMinute(it.time)
        }
        // The span stored with the records comes from the request's rangeStart and rangeEnd, keyed
        // by user id and tid, not from the start and end arguments.
        userDao.insertActivityRecords(
            user.id, pet.tid, start, end, records,
            ActivityTimeRangeRecord(
                user.id, pet.tid,
                activityRequest.rangeStart, activityRequest.rangeEnd
            )
        )
    }

    override suspend fun deleteRecordsBefore(
        user: UserRecord,
        beforeTime: Long
    ) {
        // Moves the blocking DAO delete onto the IO dispatcher; the suspend call returns once the
        // delete completes.
        withContext(Dispatchers.IO) {
            userDao.clearExpireActivityCache(user.id, beforeTime)
        }
    }


    override fun createActivityRequest(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): ActivityRequest {
        // The span is keyed by user id and tid only.
        val range = userDao.queryActivityTimeRange(user.id, pet.tid)
        // The first pair is what still has to be fetched and the second the span covered
        // afterwards. With a cache of 100..200: 120..180 gives (0,0,100,200); 50..150 gives
        // (50,100,50,200); 150..250 gives (200,250,100,250); 50..250 gives (50,250,50,250).
        return if (range == null) {
            /** 当前没有本地缓存*/
            ActivityRequest(start, end, start, end)
        } else if (range.start <= start && end <= range.end) {
            /** 要取的数据在本地缓存中，不请求数据 */
            ActivityRequest(0, 0, range.start, range.end)
        } else if (start <= range.start && end <= range.end && end >= range.start) {
            /**
             * 请求到时间段将请求部分与 overlap 重叠部分 取一部分
             */
            ActivityRequest(start, range.start, start, range.end)
        } else if (start <= range.end && start >= range.start && end >= range.end) {
            /**
             * 请求到时间段将请求部分与 overlap 重叠部分 取一部分
             */
            ActivityRequest(range.end, end, range.start, end)
        } else if (start < range.start && range.end < end) {
            /**
             * 直接返回请求部分
             */
            ActivityRequest(start, end, start, end)
        } else if (range.end < start || end < range.start) {
            // A span with no overlap, for example 300..400 against 100..200, is fetched whole, and
            // the stored span becomes just 300..400.
            ActivityRequest(start, end, start, end)
        } else {
            /** 其他都全部请求*/
            ActivityRequest(start, end, start, end)
        }
    }

    override fun updateSyncTime(
        user: UserRecord,
        tid: Long,
        time: Long
    ) {
        userDao.updateActivitySyncTime(user.id, tid, time)
    }

    override fun clearCache(
        user: UserRecord,
        tid: Long
    ) {
        userDao.clearActivityCache(user.id, tid)
    }

    override fun deleteBefore(
        user: UserRecord,
        time: Long
    ) {
        userDao.deleteActivityRecordsBefore(user.id, time)
    }

    override fun queryDailyActivityStat(
        userRecord: UserRecord,
        pet: BasePetRecord,
        startDay: Day,
        endDay: Day
    ): Nothing {
        // Its Nothing return type means callers cannot get a result from the local source.
        return notImplement()
    }
}
