/*
 * Declares the operations shared by the activity repository and its local and remote sources. It
 * covers querying records by time window and by day, saving records together with the request that
 * produced them, and building that request. It also covers recording sync time, marking caches as
 * cleared and deleting older data, keyed by user and tracker id.
 */
package com.rallavex.pawfit.mvp.model.source.activity

import com.rallavex.pawfit.mvp.model.jsonbean.ActivityRequest
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable

interface ActivityDataSource {

    /**
     * 仅且本地有效
     */
    fun queryTimeRange(user: UserRecord, pet: BasePetRecord): ActivityTimeRangeRecord?

    /**
     * 非 tracker 不主动请求
     */
    fun queryActivityStat2(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): Observable<List<ActivityRecord>>

    /**
     * 保存数据到数据库
     */
    fun saveActivityRecords(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long,
        records: List<ActivityRecord>,
        activityRequest: ActivityRequest
    )

    /**
     * 删除此之前的数据
     */
    suspend fun deleteRecordsBefore(userRecord: UserRecord, beforeTime: Long)

    /**
     * Builds a request for the given window. In the repository, a request with a zero
     * queryStartTime or queryEndTime means no remote fetch is made and only stored records are
     * returned.
     */
    fun createActivityRequest(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): ActivityRequest

    /** 更新同步状态 */
    fun updateSyncTime(user: UserRecord, tid: Long, time: Long)

    /** 标记清理数据 */
    fun clearCache(user: UserRecord, tid: Long)

    /** 标记清理某时刻前的数据 */
    fun deleteBefore(user: UserRecord, time: Long)

    /**
     * 查询某个时间段内的所有历史记录得到{day:activities}的关联数据,本地与远端数据会进行合并
     * @return key是日期的那天，value是活动记录
     */
    fun queryDailyActivityStat(
        userRecord: UserRecord,
        pet: BasePetRecord,
        startDay: Day,
        endDay: Day
    ): Observable<Map<Day, List<ActivityRecord>>>
}
