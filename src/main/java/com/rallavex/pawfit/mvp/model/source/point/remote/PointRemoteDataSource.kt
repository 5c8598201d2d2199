/*
 * Uploads a batch of point records. The list is serialized to JSON, compressed to a Base64 string
 * and sent as the body of pointApi.uploadLog along with the user's uid and sid. The returned
 * Observable then runs through the project's subscribeOnIo, retryTimes, convertResponses and
 * mapToData operators, in that order, and ends as an Observable of PointRecordResp.
 */
package com.rallavex.pawfit.mvp.model.source.point.remote

import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.ZlibTools
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.mvp.model.jsonbean.PointRecordResp
import com.rallavex.pawfit.mvp.model.protocol.api.PointApi
import com.rallavex.pawfit.mvp.model.room.record.PointRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.point.PointDataSource
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

/**
 * Only pushPointRecords works here. Every other member is typed Nothing and ends in
 * notImplement().
 */
internal class PointRemoteDataSource(
    private val pointApi: PointApi
) : PointDataSource {

    override suspend fun deleteUserPoints(uid: Long): Nothing {
        notImplement()
    }

    override fun deletePoints(points: List<PointRecord>): Nothing {
        notImplement()
    }

    override fun countPoints(): Nothing {
        notImplement()
    }

    override fun savePoint(point: PointRecord): Nothing {
        notImplement()
    }

    override fun loadPoints(size: Int): Nothing {
        notImplement()
    }

    override fun pushPointRecords(
        user: UserRecord,
        points: List<PointRecord>
    ): Observable<PointRecordResp> {
        // Serialization and compression run here, when pushPointRecords is called rather than on
        // subscription, so subscribeOnIo below does not move them off the calling thread.
        val contentType = "application/text; charset=utf-8".toMediaType()
        val jsons = GsonsHolder.getConvertor().toJson(points)
        val bodyList = ZlibTools.compressToBase64(jsons)
        // The request body is the compressed Base64 text, not the raw JSON.
        val body = RequestBody.create(contentType, bodyList)

        return pointApi.uploadLog(
            "1",
            "1",
            user.uid,
            user.sid,
            body
        )
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

}
