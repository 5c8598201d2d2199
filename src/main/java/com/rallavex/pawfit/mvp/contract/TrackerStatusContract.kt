package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.mvp.presenter.OtherCallback
import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface TrackerStatusContract {
    interface Presenter : BaseSimplePresenter{
        /**
         * Exactly one callback value is non-null: whether payment is needed, or the error.
         */
        fun queryTrackerPaymentStatus(identity: String, callback: OtherCallback<Boolean>)
    }

    interface IView {

    }

    interface View : BaseSimpleView<Presenter>,IView

}
