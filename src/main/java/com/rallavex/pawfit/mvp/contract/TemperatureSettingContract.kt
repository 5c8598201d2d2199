/*
 * Declares one presenter call that sets a temperature range on a PetRecord, with a view that only
 * extends ShowStatusView.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

interface TemperatureSettingContract {
    interface Presenter : BaseSimplePresenter{
        /**
         * upper comes before lower, so positional callers must keep that order; named arguments
         * avoid swapping the bounds.
         */
        fun setTemperatureRange(pet: PetRecord, upper: Int, lower: Int)
    }

    interface IView : ShowStatusView

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val requestSuccess = "RequestSuccess"
        const val requestFail = "RequestFail"
    }
}
