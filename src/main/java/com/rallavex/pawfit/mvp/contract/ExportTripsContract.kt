/*
 * Defines the trip export contract: a presenter that takes an optional pet, and two outcome
 * strings.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

interface ExportTripsContract {

    interface IView : ShowStatusView

    interface Presenter : BaseSimplePresenter {
        /**
         * The pet defaults to null, so callers may omit it, and implementations inherit this
         * default.
         */
        fun exportTrips(pet: BasePetRecord? = null)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val exportTripSuccess = "ExportTripSuccess"
        const val exportTripFail = "ExportTripFail"
    }
}
