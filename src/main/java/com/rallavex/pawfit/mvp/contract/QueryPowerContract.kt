/*
 * Declares power queries for a tracker, addressed either by TrackerRecord or by a Long tid. Only
 * the tid variant with a QueryDataCallback reports back to its caller directly; the other two
 * return nothing and take no callback.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.common.interfaces.QueryDataCallback
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

interface QueryPowerContract {

    interface IView : ShowStatusView

    interface Presenter : BaseSimplePresenter {

        fun queryPowerByTracker(tracker: TrackerRecord)

        fun queryPowerByTid(tid: Long)

        /**
         * The Unit type argument means the callback signals completion without carrying a value.
         */
        fun queryPowerByTidWithCallback(tid: Long, callback: QueryDataCallback<Unit>)

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val querySendSuccessTag = "QueryPowerSendSuccess"
        const val querySendFailTag = "QueryPowerSendFail"

    }

}
