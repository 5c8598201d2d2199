/*
 * Declares power-save operations on a TrackerRecord. The view adds no callbacks of its own, so
 * switch, update and fetch return their outcomes only through the lambdas passed to them, and
 * loadPowerSave takes no arguments.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

interface PowerSaveContract {

    interface IView

    interface Presenter : BaseSimplePresenter {

        fun loadPowerSave()

        /**
         * The callback's Throwable parameter is nullable, so a caller's lambda has to handle the
         * null case.
         */
        fun switchPowerSave(
            tracker: TrackerRecord,
            open: Boolean,
            callback: (throwable: Throwable?) -> Unit
        )

        fun updatePowerSave(tracker: TrackerRecord, isEnable: Boolean, callback: () -> Unit)

        fun fetchPowerSave(
            tracker: TrackerRecord,
            callback: (isEnable: Boolean, throwable: Throwable?) -> Unit
        )

    }

    interface View : BaseSimpleView<Presenter>, IView

}
