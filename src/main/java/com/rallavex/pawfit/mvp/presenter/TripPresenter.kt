/*
 * Queries one time range of trips for a list of pets, one pet after another, and hands each pet's
 * trips to the view as they come. When the list ends, the view is told whether any trips were
 * found at all. The running query is kept in request, so stop or a new queryTrips can dispose it.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.mvp.contract.TripContract
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Loads the trips of several pets for one time range, pet by pet; each pet's trips are shown as
 * soon as they arrive.
 */
class TripPresenter(
    private val view: TripContract.IView,
    private val tripDataRepository: TripDataRepository
) : TripContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * The running query, or null after stop. It is not cleared when a query completes.
     */
    private var request: Disposable? = null

    override fun queryTrips(pets: List<BasePetRecord>, start: Long, end: Long) {
        // A new query replaces the one still running.
        stop()
        val user = getCurrentUserRecord()
        // Sums the trips over all pets and is read only on completion. For example, pet A with 0
        // trips and pet B with 3 gives 3, so the query finishes with success. An empty pet list
        // completes at once with 0, so the view hears it is empty.
        var found = 0
        view.onTripStart()
        // concatMap starts a pet's request only after the previous pet's request has finished, so
        // results keep the order of pets. An error from any pet ends the whole query: later pets
        // are not queried and the completion branch does not run.
        request = Observable.fromIterable(pets)
            .concatMap { pet ->
                tripDataRepository.listCoordinate(user, pet, start, end)
                    .mapToData()
                    .map { trips -> pet to trips }
            }
            .observeOnMainThread()
            .subscribe({ (pet, trips) ->
                found += trips.size
                view.showTrips(pet, trips)
            }, {
                view.onTripFailed()
                view.showFail(TripContract.loadTripFail, it.getErrorMessage())
            }, {
                if (found == 0) {
                    view.onTripEmpty()
                    view.showFail(TripContract.loadTripEmpty)
                } else {
                    view.onTripFinish()
                    view.showSuccess(TripContract.loadTripSuccess)
                }
            })
            .also { add(it) }
    }

    override fun stop() {
        // After dispose, the view gets neither a failure nor a finish callback for that query.
        request?.dispose()
        request = null
    }
}
