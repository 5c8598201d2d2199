/*
 * Declares the presenter and view interfaces for loading a pet's trips, either for one Day or for
 * a start and end Day, and string constants naming the load outcomes. A View is both a
 * BaseSimpleView bound to this Presenter and an IView. As a result, one object carries the status
 * calls, the loading indicator, clearing and showing trips, and fitting the camera to them. stop()
 * is declared beside the two loaders, and what it stops is left to the implementing presenter.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord

class NeoTripContract {

    /**
     * Trip loading keys for the status callbacks.
     */
    companion object {
        const val loadTripFail = "LoadTripFail"

        const val loadTripFailToast = "LoadTripFailToast"

        const val loadTripEmpty = "LoadTripEmpty"

        const val loadTripSuccess = "LoadTripSuccess"
    }

    interface Presenter : BaseSimplePresenter {

        fun loadTrips(pet: BasePetRecord, day: Day)

        fun loadTripsInRange(pet: BasePetRecord, startDay: Day, endDay: Day)

        fun stop()
    }

    interface IView : ShowStatusView{

        fun clearShownTrips()

        fun hideTripsLoading()

        fun fitCameraToTrips()

        fun showTripsLoading()

        fun showTrips(pet: BasePetRecord, trips: List<TripRecord>)
    }

    interface View : BaseSimpleView<Presenter>, IView
}
