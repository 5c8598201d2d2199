/*
 * Loads a pet's trip records for one day or a range of days and passes them, filtered and sorted,
 * to the view. Each load stops the previous one, shows a loading state, clears the shown trips and
 * checks the pet's requestCache. On a miss it fetches either a seven-day window, filed into the
 * cache day by day, or a single day from TripDataRepository. Results arrive no sooner than 500 ms
 * after the load began. The disposable field holds the current load for stop(), while disposables
 * collects every load so dispose() ends them all.
 */
package com.rallavex.pawfit.mvp.presenter

import android.util.Log
import com.rallavex.base.ext.isNearlyEqual
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isOutOfSessionError
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.mapToSuccess
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.NeoTripContract
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.max

class NeoTripPresenter(
    private val view: NeoTripContract.IView,
    private val tripDataRepository: TripDataRepository,
) : NeoTripContract.Presenter, IDisposables {

    companion object {
        const val TAG = "NeoTripPresenter"
    }

    private val disposables = IDisposablesImpl()

    /**
     * Read once at construction; the filters use its mapAccuracy setting each time results arrive.
     */
    val user: UserRecord = AppUser.getUser()

    /**
     * Only the latest load; stop() disposes it and resets it to null.
     */
    private var disposable: Disposable? = null


    /**
     * Fetches from the start of the day six days ago to the end of today, which is seven calendar
     * days, for example the 4th through the 10th. It then calls putTrips for every one of those
     * days, including days with no trips, so later cache lookups for them succeed.
     */
    private fun load7daysTrips(petRecord: BasePetRecord): Observable<JsonResponse<List<TripRecord>>> {
        val requestCache = petRecord.requestCache
        val end = Day.fromCalendar(now())
        val start = Day.fromCalendar(now().apply {
            add(Calendar.DATE, -6)
        })

        return tripDataRepository.listCoordinate(
            user = user,
            pet = petRecord,
            start = start.startTime,
            end = end.endTime
        ).observeOnMainThread()
            .doOnNext { tripResList ->
                val allTrips = tripResList.data
                // one empty bucket for each of the seven days beginning at start
                var ref = start
                // Each step returns the current ref and then advances it, giving seven consecutive
                // days that begin at start.
                val hashMap = (1..7).map {
                    val next = ref.next()
                    ref.also { ref = next }
                }.toSet()
                    .map { it to ArrayList<TripRecord>() }
                    .toMap()

                allTrips.forEach {
                    // A trip whose day has no bucket gets null from the map lookup, so it is not
                    // cached.
                    hashMap[Day.fromTimeMillis(it.updateTime)]?.add(it)
                }

                hashMap.forEach { (day, list) ->
                    requestCache.putTrips(list, day)
                }
            }
    }

    /**
     * Fetches one day's time range and caches the result under that day; null data is stored as an
     * empty list, so the day still counts as cached.
     */
    private fun loadTodayTrips(
        pet: BasePetRecord,
        day: Day,
    ): Observable<JsonResponse<List<TripRecord>>> {
        val requestCache = pet.requestCache
        return tripDataRepository.listCoordinate(
            user = user,
            pet = pet,
            start = day.startTime,
            end = day.endTime
        )
            .observeOnMainThread()
            .doOnNext { tripsRes ->
                requestCache.putTrips(tripsRes.data.orEmpty(), day)
            }
    }


    override fun loadTrips(
        pet: BasePetRecord,
        day: Day
    ) {
        // Taken before any work so that the 500 ms minimum covers the whole load.
        val start = System.currentTimeMillis()
        // Cancels any earlier load so its late result cannot replace this day's trips.
        stop()
        view.showTripsLoading()
        view.clearShownTrips()
        val requestCache = pet.requestCache

        val source = requestCache.getTripsForDay(day)
            ?.let { trips ->
                AppLog.d(TAG, "has cache")
                // A cache hit is wrapped as a success response so it passes through the same chain
                // as a network result.
                Observable.just(JsonResponse.success(trips))
            }
            ?: run {
                // A day before the seven that load7daysTrips covers is loaded on its own.
                if (requestCache.hasUncachedLastSixDays() &&
                    day.startTime >= Day.fromCalendar(now().apply { add(Calendar.DATE, -6) }).startTime) {
                    AppLog.d(TAG, "needToLoad7daysTrip")
                    // Reached only when the requested day lies within the seven-day window, for
                    // example three days ago, so one request also fills that day's bucket.
                    load7daysTrips(pet)
                } else {
                    AppLog.d(TAG, "load Today")
                    // Any other day, including one older than six days, is fetched on its own.
                    loadTodayTrips(pet, day)
                }
            }


        source.convertResponses()
            .mapToData()
            .let {
                // emit no sooner than 500 ms after the query started
                val delayMillis = max(500L - (System.currentTimeMillis() - start), 0L)
                // The delay is measured when the chain is built. If 120 ms have passed, the delay
                // is 380 ms; after 600 ms, max gives 0 and the delay is skipped.
                if (delayMillis > 0L) it.delay(delayMillis, TimeUnit.MILLISECONDS) else it
            }
            .observeOnMainThread()
            .subscribe({ tripsRes ->
                val sequence = tripsRes
                    .asSequence()
                    .filter {
                        (it.accuracy <= user.userSettingRecord.mapAccuracy || it.isWifi()) && it.updateTime >= day.startTime && it.updateTime <= day.endTime
                    }
                    .onEach {
                        // The record is changed in place before sorting.
                        if (it.accuracy isNearlyEqual 10.2) {
                            it.LBSType = 2
                        }
                    }.sortedBy { it.updateTime }
                // The list is in ascending updateTime order.
                val list = sequence.toList()
                // An empty result reports success but leaves the map camera unchanged.
                if (list.isEmpty()) {
                    view.showSuccess("LoadTripEmpty")
                } else {
                    view.showTrips(pet, list)
                    view.showSuccess("LoadTripSuccess")
                    view.fitCameraToTrips()
                }
                view.hideTripsLoading()

            }, {
                // A session error shows only a toast with the error message.
                if (it.isOutOfSessionError) {
                    App.context.showToastText(it.getErrorMessage())
                } else {
                    Log.getStackTraceString(it)
                    view.showFail("LoadTripFail", R.string.error_loading_trip_fail.getString2())
                    view.hideTripsLoading()
                }
            }).also {
                // Kept in disposable for stop() and also added to disposables for dispose().
                disposable = it
                add(it)
            }
    }


    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun dispose() {
        disposables.dispose()
    }

    /**
     * Only today's cache decides whether to fetch. The source emits a completion signal, and the
     * trips shown are read from the whole cache and cut to the range from startDay to endDay.
     */
    override fun loadTripsInRange(
        pet: BasePetRecord,
        startDay: Day,
        endDay: Day,
    ) {
        stop()
        view.showTripsLoading()
        view.clearShownTrips()
        val requestCache = pet.requestCache

        val currentDay = Day.fromCalendar(now())

        val start = System.currentTimeMillis()
        // Any cached entry for today counts as a hit, even when the range covers older days.
        val source = requestCache.getTripsForDay(currentDay)
            ?.let {
                AppLog.d(TAG, "has cache")
                Observable.just(true)
            }
            ?: run {
                // Unlike loadTrips, this path checks no day bound, because the fetch is always for
                // today or the seven-day window.
                if (requestCache.hasUncachedLastSixDays()) {
                    AppLog.d(TAG, "needToLoad7daysTrip")
                    load7daysTrips(pet).convertResponses().mapToSuccess()
                } else {
                    AppLog.d(TAG, "load Today")
                    loadTodayTrips(pet, currentDay).convertResponses().mapToSuccess()
                }
            }

        source.let {
            // emit no sooner than 500 ms after the query started
            val delayMillis = max(500L - (System.currentTimeMillis() - start), 0L)
            if (delayMillis > 0L) it.delay(delayMillis, TimeUnit.MILLISECONDS) else it
        }
            .observeOnMainThread()
            .subscribe({

                // Days in the range that were never cached add no trips.
                val sequence = requestCache.getAllTrips().asSequence()
                    .filter {
                        // Unlike loadTrips, WiFi records are not exempt from the accuracy limit
                        // here.
                        it.accuracy <= user.userSettingRecord.mapAccuracy && it.updateTime >= startDay.startTime && it.updateTime <= endDay.endTime
                    }.onEach {
                        if (it.accuracy isNearlyEqual 10.2) {
                            it.LBSType = 2
                        }
                    }.sortedBy { it.updateTime }
                val list = sequence.toList()
                if (list.isEmpty()) {
                    view.showSuccess("LoadTripEmpty")
                } else {
                    view.showTrips(pet, list)
                    view.showSuccess("LoadTripSuccess")
                    view.fitCameraToTrips()
                }
                view.hideTripsLoading()

            }, {
                if (it.isOutOfSessionError) {
                    App.context.showToastText(it.getErrorMessage())
                } else {
                    Log.getStackTraceString(it)
                    view.showFail("LoadTripFail", R.string.error_loading_trip_fail.getString2())
                    view.hideTripsLoading()
                }
            }).also {
                disposable = it
                add(it)
            }
    }

    /**
     * Cancels only the current load; subscriptions in disposables stay until dispose().
     */
    override fun stop() {
        disposable = disposable?.disposeAndNull()
    }


}
