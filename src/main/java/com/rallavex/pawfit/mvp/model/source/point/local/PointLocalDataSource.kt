/*
 * Serves the point contract from PointDao, with each call mapped to one DAO method; pushing has no
 * local form.
 */
package com.rallavex.pawfit.mvp.model.source.point.local

import com.rallavex.base.ext.notImplement
import com.rallavex.pawfit.mvp.dao.PointDao
import com.rallavex.pawfit.mvp.model.room.record.PointRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.point.PointDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PointLocalDataSource(
    private val pointDao: PointDao,
) : PointDataSource {

    /**
     * Only this member switches to Dispatchers.IO itself; the other DAO calls run on the caller's
     * thread.
     */
    override suspend fun deleteUserPoints(uid: Long) = withContext(Dispatchers.IO) {
        pointDao.deleteByUid(uid)
    }

    override fun deletePoints(points: List<PointRecord>) {
        pointDao.deletePoints(points)
    }

    override fun countPoints(): Int {
        return pointDao.count2()
    }

    override fun savePoint(point: PointRecord) {
        pointDao.insertPoint(point)
    }

    override fun loadPoints(size: Int): List<PointRecord> {
        // size is passed on unchanged; the DAO query decides which rows count as latest and how
        // many come back.
        return pointDao.getLatestPoints(size)
    }

    /**
     * The Nothing return type means a call can never complete; it always ends in notImplement().
     */
    override fun pushPointRecords(
        user: UserRecord,
        points: List<PointRecord>
    ): Nothing {
        notImplement()
    }

}
