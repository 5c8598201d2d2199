/*
 * Serves a pet's trip records by keeping a local cache in UserDao in step with the tracking API.
 * For pets with a tracker, listCoordinate asks computeTripRequest which part of the requested
 * window is not yet covered by the stored time range. It fetches only that part through
 * listCoordinateRemote and stores it with saveTrips together with the widened range. It then reads
 * the answer back from the local store via listLocalTrips. Pets without a tracker are served from
 * the local store only.
 */
package com.rallavex.pawfit.mvp.model.source.trip

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.ZlibTools
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.isJson
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.startOfDay
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.model.convert.TripToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TripRequest
import com.rallavex.pawfit.mvp.model.jsonbean.TripResponse
import com.rallavex.pawfit.mvp.model.protocol.api.TrackApi
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.model.room.record.TripTimeRangeRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; every cache fact lives in the DAO, and the API is used only on the
 * tracker path.
 */
class TripDataRepository constructor(
    private val userDao: UserDao,
    private val trackApi: TrackApi
) {

    /**
     * Removes the stored trips of tracker tid for this user, running synchronously on the calling
     * thread.
     */
    fun deleteTrips(
        user: UserRecord,
        tid: Long
    ) {
        userDao.deleteTrips(
            ownerUid = user.id,
            tid = tid
        )
    }

    suspend fun clearExpireCache(
        user: UserRecord,
        endTimeMillis: Long
    ) {
        // Moves the DAO delete onto the IO dispatcher so the suspend call can be made from any
        // coroutine; trips are matched by owner and endTimeMillis.
        return withContext(Dispatchers.IO) {
            userDao.deleteExpiredTrips(
                ownerUid = user.id,
                endTimeMillis = endTimeMillis
            )
        }
    }

    fun listCoordinate(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): Observable<JsonResponse<List<TripRecord>>> {
        val now = now()
        // Start of today is captured once, when the Observable is built rather than when it is
        // subscribed, and is later written as the tracker's trip time.
        val startOfDayTime = calendarFromMillis(now.timeInMillis).startOfDay()
        AppLog.debug("listCoordinate start = $start, end = $end ${pet.hasTracker()}")
        if (pet.hasTracker()) {
            // The delete and the range computation run inside a callable so they happen on the IO
            // scheduler at subscription time, with the deletion done before the cached range is
            // read.
            return Observable.fromCallable<TripRequest> {
                deleteTrips(
                    user = user,
                    tid = pet.tid
                )
                computeTripRequest(
                    user = user,
                    pet = pet,
                    start = start,
                    end = end
                )
            }.subscribeOnIo()
                .flatMap { tripReq ->
                    AppLog.debug("listCoordinate req tripReq.queryStartTime = ${tripReq.queryStartTime}, tripReq.queryEndTime = ${tripReq.queryEndTime}" +
                            " tripReq.startTime = ${tripReq.rangeStart} tripReq.endTime = ${tripReq.rangeEnd}")
                    // Both bounds are zero when computeTripRequest finds the window already
                    // cached; the remote step is then skipped and a placeholder 0 is emitted so
                    // the chain still reaches the local read.
                    if (tripReq.queryStartTime != 0L && tripReq.queryEndTime != 0L) {
                        // Fetched trips are saved with the request's merged range on an IO thread
                        // before the local read below, so that read sees them; a remote error ends
                        // the whole chain with that error.
                        listCoordinateRemote(
                            user,
                            pet,
                            tripReq.queryStartTime,
                            tripReq.queryEndTime
                        )
                            .observeOnIo()
                            .doOnNext { result ->
                                saveTrips(
                                    user = user,
                                    pet = pet,
                                    trips = result.data,
                                    timeRequest = tripReq
                                )
                            }
                    } else {
                        Observable.just(0)
                    }
                }
                .observeOnIo()
                .flatMap {
                    // Whatever the previous step emitted, the result is the local read of the full
                    // start–end window, so cached and newly saved trips come back together.
                    listLocalTrips(
                        user = user,
                        pet = pet,
                        start = start,
                        end = end
                    )
                }
                .doOnNext {
                    // Records the start of today for this tracker once the local list has been
                    // read.
                    updateTripTime(
                        user = user,
                        tid = pet.tid,
                        time = startOfDayTime
                    )
                }
        } else {
            // Pets without a tracker never reach the API; the result is whatever is stored
            // locally.
            return listLocalTrips(
                user = user,
                pet = pet,
                start = start,
                end = end
            )
        }
    }

    fun listLocalTrips(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): Observable<JsonResponse<List<TripRecord>>> {
        // Errors thrown by the DAO are passed to the subscriber through onError; on success
        // exactly one response is emitted, followed by completion.
        return Observable.create<JsonResponse<List<TripRecord>>> { emitter ->
            try {
                val time = System.currentTimeMillis()
                var res: List<TripRecord> = emptyList<TripRecord>()
                // Tracker pets are looked up by user and tid, other pets by owner and pid.
                if (pet.hasTracker()) {
                    res = userDao.listTrackerTrips(
                        userUid = user.id,
                        tid = pet.tid,
                        startTimeMillis = start,
                        endTimeMillis = end
                    )
                } else {
                    res = userDao.listPetTrips(
                        ownerUid = user.id,
                        pid = pet.pid,
                        startTimeMillis = start,
                        endTimeMillis = end
                    )
                }
                val sendSignal = (System.currentTimeMillis() - time) / 1000.0
                "sendSignal time : ${sendSignal}s"
                emitter.onNext(JsonResponse.success(res))
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }.subscribeOnIo()
    }

    fun listCoordinateRemote(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): Observable<JsonResponse<List<TripRecord>>> {
        Logger.d("listCoordinate start = $start, end = $end")
        val startTime = start
        // 结束时间多取一小时
        val endTime = end + 3600000
        // The signature covers sid, uid, tid, both bounds and the key chars in that order, so it
        // uses the widened endTime that is also sent; changing either bound after signing would
        // make the two disagree.
        val sign = DigestUtils.digest(
            text = user.sid +
                    user.uid +
                    pet.tid +
                    startTime +
                    endTime +
                    Const.getKeyChars()
        )
        return trackApi.listCoordinateZip(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.tid,
            startTime,
            endTime,
            sign
        )
            .subscribeOnIo()
            .map { result ->
                val gson = GsonsHolder.getConvertor()
                // isJson decides the format: plain JSON is parsed directly, anything else is
                // treated as Base64 zlib data and inflated first, and both paths yield the same
                // JsonResponse<TripResponse> type.
                if (result.isJson())
                    gson.fromJson<JsonResponse<TripResponse>>(
                        result,
                        object :
                            TypeToken<JsonResponse<TripResponse>>() {

                        }.type
                    )
                else {
                    val str = ZlibTools.decompressFromBase64(result)
                    gson.fromJson<JsonResponse<TripResponse>>(
                        str,
                        object :
                            TypeToken<JsonResponse<TripResponse>>() {

                        }.type
                    )
                }

            }
            .convertResponses()
            .map { response ->
                val records = TripToRecordConverter(
                    userRecord = user,
                    trackerId = response.data.getTrackerId()
                )
                    .toRecords(response.data.getTripList())
                // The converter takes the tracker id from the response body, not from pet.tid, and
                // maps its trip list to TripRecord rows, which are then wrapped as a success
                // response.
                JsonResponse.success(records)
            }
            .flatMap {
                // A failed response is turned into an Observable error whose error object carries
                // the pet in obj, so the error names the pet.
                if (it.isSuccess) {
                    Observable.just(it)
                } else {
                    Observable.error(
                        it.error.apply {
                            obj = pet
                        }
                    )
                }
            }
    }

    fun updateTripTime(
        user: UserRecord,
        tid: Long,
        time: Long
    ) {
        // Stores time as the tracker's trip time for this user; listCoordinate passes the start of
        // the current day.
        userDao.updateTripTime(
            userUid = user.id,
            tid = tid,
            timeMillis = time
        )
    }

    fun computeTripRequest(
        user: UserRecord,
        pet: BasePetRecord,
        start: Long,
        end: Long
    ): TripRequest {
        // The stored range is the span already cached for this user and tracker; null means
        // nothing is cached yet, so the whole window is queried.
        val tripTime = userDao.getTripTimeRange(user.id, pet.tid)
        return when {
            tripTime == null -> {
                TripRequest(
                    queryStartTime = start,
                    queryEndTime = end,
                    rangeStart = start,
                    rangeEnd = end
                )
            }
            // Example: with cache 100–200, a request for 120–180 lies fully inside, so there is no
            // query and the range stays 100–200.
            tripTime.start <= start && end <= tripTime.end -> {
                //请求区间已缓存, 无需查询
                TripRequest(
                    queryStartTime = 0,
                    queryEndTime = 0,
                    rangeStart = tripTime.start,
                    rangeEnd = tripTime.end
                )
            }
            // Example: with cache 100–200, a request for 50–150 queries only 50–100 and widens the
            // saved range to 50–200.
            start <= tripTime.start && end <= tripTime.end && end >= tripTime.start -> {
                //把 start - starTrip 查询出来 然后更新期开始时间
                TripRequest(
                    queryStartTime = start,
                    queryEndTime = tripTime.start,
                    rangeStart = start,
                    rangeEnd = tripTime.end
                )
            }
            // Example: with cache 100–200, a request for 150–250 queries 200–250 and the saved
            // range becomes 100–250.
            start <= tripTime.end && start >= tripTime.start && end >= tripTime.end -> {
                //把 endTrip - end 查询出来, 然后更新期结束时间
                TripRequest(
                    queryStartTime = tripTime.end,
                    queryEndTime = end,
                    rangeStart = tripTime.start,
                    rangeEnd = end
                )
            }
            // Example: with cache 100–200, a request for 50–250 refetches 50–250, and that becomes
            // the saved range.
            start < tripTime.start && tripTime.end < end -> {
                //请求区间包含已缓存区间, 重新查询整个区间
                TripRequest(
                    queryStartTime = start,
                    queryEndTime = end,
                    rangeStart = start,
                    rangeEnd = end
                )
            }
            // Any other overlap queries and saves exactly the requested window. The else branch
            // does the same for a window disjoint from the cache, for example 300–400 against
            // 100–200, whose saved range is then just 300–400.
            tripTime.end >= start && end >= tripTime.start -> {
                TripRequest(
                    queryStartTime = start,
                    queryEndTime = end,
                    rangeStart = start,
                    rangeEnd = end
                )
            }

            else -> TripRequest(
                queryStartTime = start,
                queryEndTime = end,
                rangeStart = start,
                rangeEnd = end
            )
        }
    }

    fun saveTrips(
        user: UserRecord,
        pet: BasePetRecord,
        trips: List<TripRecord>,
        timeRequest: TripRequest
    ) {
        val time = System.currentTimeMillis()
        // Trips and the time range go to one DAO call, so the saved range is the merged
        // rangeStart–rangeEnd from computeTripRequest, not just the fetched query bounds.
        userDao.insertTrips(
            trips = trips,
            timeRange = TripTimeRangeRecord(
                ownerUid = user.id,
                tid = pet.tid,
                startTimeMillis = timeRequest.rangeStart,
                endTimeMillis = timeRequest.rangeEnd
            )
        )
        val insert = (System.currentTimeMillis() - time) / 1000.0
        "insert time : ${insert}s"
    }
}
