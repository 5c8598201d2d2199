/*
 * Routes point storage to localDataSource and uploads to remoteDataSource, joining the two in
 * pushPointRecords. A batch read with loadPoints can be pushed, and once the server answers, that
 * same list is deleted from local storage. Every other call passes straight through to the local
 * source, so the remote source serves pushing only.
 */
package com.rallavex.pawfit.mvp.model.source.point

import com.rallavex.base.ext.observeOnIo
import com.rallavex.pawfit.mvp.model.jsonbean.PointRecordResp
import com.rallavex.pawfit.mvp.model.room.record.PointRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable

class PointDataRepository(
    private val localDataSource: PointDataSource,
    private val remoteDataSource: PointDataSource,
) : PointDataSource {

    override suspend fun deleteUserPoints(uid: Long) {
        localDataSource.deleteUserPoints(uid)
    }

    override fun deletePoints(points: List<PointRecord>) {
        localDataSource.deletePoints(points)
    }

    override fun countPoints(): Int {
        return localDataSource.countPoints()
    }

    override fun savePoint(point: PointRecord) {
        localDataSource.savePoint(point)
    }

    override fun loadPoints(size: Int): List<PointRecord> {
        return localDataSource.loadPoints(size)
    }

    override fun pushPointRecords(
        user: UserRecord,
        points: List<PointRecord>
    ): Observable<PointRecordResp> {
        // The pushed points reach local deletePoints only after the remote emits a response. On an
        // error, doOnNext never runs, so the local source is not touched.
        return remoteDataSource.pushPointRecords(user, points)
            .observeOnIo()
            .doOnNext {
                // Runs once for each emitted response, and each time it receives the full pushed
                // list.
                localDataSource.deletePoints(points)
            }
    }
}
