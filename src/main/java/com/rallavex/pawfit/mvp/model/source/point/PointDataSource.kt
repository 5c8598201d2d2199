/*
 * Declares the point operations that PointDataRepository, PointLocalDataSource and
 * PointRemoteDataSource all implement, so callers hold one type while the repository picks the
 * source for each call.
 */
package com.rallavex.pawfit.mvp.model.source.point

import com.rallavex.pawfit.mvp.model.jsonbean.PointRecordResp
import com.rallavex.pawfit.mvp.model.room.record.PointRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable

interface PointDataSource {
    fun countPoints(): Int
    fun deletePoints(points: List<PointRecord>)
    fun savePoint(point: PointRecord)
    fun loadPoints(size: Int): List<PointRecord>
    fun pushPointRecords(
        user: UserRecord,
        points: List<PointRecord>
    ): Observable<PointRecordResp>

    /**
     * The only suspend member, so callers need a coroutine to reach it.
     */
    suspend fun deleteUserPoints(uid: Long)
}
