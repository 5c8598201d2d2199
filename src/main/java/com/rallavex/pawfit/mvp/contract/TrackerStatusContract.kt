package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface TrackerStatusContract {
    interface Presenter : BaseSimplePresenter{
        /**
         * enable is non-null even when throwable is set, so check throwable first.
         */
        fun queryTrackerStatus(identity: String, callback: (enable: Boolean, throwable: Throwable?) -> Unit)
    }

    interface IView {

    }

    interface View : BaseSimpleView<Presenter>,IView

}
