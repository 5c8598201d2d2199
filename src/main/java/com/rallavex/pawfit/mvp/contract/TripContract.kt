/*
 * Declares a trip-loading contract as a class that holds nested interfaces. The presenter queries
 * trips for a list of pets between start and end and can be stopped. The view gets start, finish,
 * empty and failure signals, plus trips for one pet at a time.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord

class TripContract {
    interface IView:ShowStatusView{
        fun onTripFailed()

        fun onTripFinish()

        fun onTripEmpty()

        fun onTripStart()

        /**
         * Takes one pet with its trips, so a query over several pets can produce several calls.
         */
        fun showTrips(pet: BasePetRecord, trips: List<TripRecord>)
    }

    interface Presenter : BaseSimplePresenter{
        fun queryTrips(pets: List<BasePetRecord>,start:Long,end:Long)

        fun stop()
    }

    interface View : BaseSimpleView<Presenter>,IView

    /**
     * loadTripFail and loadTripFailToast are separate values, so a failure can be reported under
     * either one.
     */
    companion object {
        const val loadTripFail = "LoadTripFail"
        const val loadTripFailToast = "LoadTripFailToast"
        const val loadTripEmpty = "LoadTripEmpty"
        const val loadTripSuccess = "LoadTripSuccess"
    }
}
