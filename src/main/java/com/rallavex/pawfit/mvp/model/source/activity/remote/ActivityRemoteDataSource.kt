/*
 * Fetches one tracker's activity statistics over a time span from a remote API and turns the reply
 * into ActivityRecord rows. queryActivityStat2 signs the request parameters with a digest and
 * calls the zipped endpoint. It parses the body either directly as JSON or after Base64 and zlib
 * decompression, then converts the data with ActivityToRecordConverter. Every other interface
 * method is declared Nothing and only calls notImplement, so it never returns normally. Caching,
 * request planning and deletion are handled only by ActivityLocalDataSource.
 */
package com.rallavex.pawfit.mvp.model.source.activity.remote

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.ZlibTools
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.isJson
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityData
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityRequest
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.protocol.api.ActivityApi
import com.rallavex.pawfit.mvp.model.room.converter.ActivityToRecordConverter
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataSource
import com.orhanobut.logger.Logger
import io.reactivex.Observable

class ActivityRemoteDataSource(
    private val activityApi : ActivityApi
) : ActivityDataSource {



    override fun queryTimeRange(
        user: UserRecord,
        pet: BasePetRecord,
    ): Nothing {
        // Nothing as the return type lets this override satisfy the interface without producing a
        // value.
        return notImplement()
    }
    override fun queryActivityStat2(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): Observable<List<ActivityRecord>> {

        Logger.d("queryActivityStat remote start = $start, end = $end")


        // The signature covers session id, user id, tid, start and end in that order followed by
        // the key characters, so changing any of these values or their order changes the sign.
        val sign = DigestUtils.digest(
            "${user.sid}${user.uid}${pet.tid}${start}${end}${Const.getKeyChars()}"
        )

        // Leaves minute and pacethreshold null.
        fun observable() = activityApi.getActivityStatZip(
            tenantId = "1",
            projectId = "1",
            userId = user.uid, sessionId = user.sid, tracker = pet.tid, start = start, end = end, sign = sign,
            minute = null,
            pacethreshold = null
        ).subscribeOnIo()

        // A single response string is mapped to one list of records; failures from the API or the
        // parse reach the subscriber as errors.
        return observable().map {
            // 非 JSON 的响应先解压再解析
            if (it.isJson()) {
                GsonsHolder.getConvertor().fromJson<JsonResponse<ActivityData>>(
                    it,
                    object : TypeToken<JsonResponse<ActivityData>>() {}.type
                )
            } else {
                // A body that is not JSON is treated as Base64 text of zlib-compressed JSON.
                GsonsHolder.getConvertor().fromJson<JsonResponse<ActivityData>>(
                    ZlibTools.decompressFromBase64(it),
                    object : TypeToken<JsonResponse<ActivityData>>() {}.type
                )
            }
        }.convertResponses()
            .map {
                // Records are tagged with the local user id and the pet's tid, matching the keys
                // the local source uses when saving.
                ActivityToRecordConverter(user.id, pet.tid)
                    .toRecords(it.data).toList()
            }
    }

    override fun saveActivityRecords(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long,
        records: List<ActivityRecord>,
        activityRequest: ActivityRequest
    ): Nothing {
        // Saving remote records is not supported here; they go to the local source instead.
        notImplement()
    }

    override suspend fun deleteRecordsBefore(
        userRecord: UserRecord,
        beforeTime: Long
    ): Nothing {
       notImplement()
    }

    override fun updateSyncTime(
        user: UserRecord,
        tid: Long,
        time: Long
    ): Nothing {
        notImplement()
    }

    override fun clearCache(
        user: UserRecord,
        tid: Long
    ): Nothing {
        notImplement()
    }

    override fun deleteBefore(
        user: UserRecord,
        time: Long
    ): Nothing {
        notImplement()
    }

    override fun queryDailyActivityStat(
        userRecord: UserRecord,
        pet: BasePetRecord,
        startDay: Day,
        endDay: Day
    ): Nothing {
        return notImplement()
    }

    override fun createActivityRequest(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): Nothing {
        // Request planning needs the cached span, which only the local source holds.
        return notImplement()
    }
}
