/*
 * Declares one presenter query that looks up a TrackerType by identity and reports through a
 * two-argument callback; the view declares nothing.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType

interface TrackerTypeContract {
    interface Presenter : BaseSimplePresenter {
        /**
         * Both callback values are nullable, so a receiver must check each one.
         */
        fun queryTrackerType(
            identity: String,
            callback: (type: TrackerType?, throwable: Throwable?) -> Unit
        )
    }

    interface IView {

    }

    interface View : BaseSimpleView<Presenter>, IView
}
