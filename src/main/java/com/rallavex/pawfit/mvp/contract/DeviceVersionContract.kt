/*
 * Declares a presenter for tracker versions that queries the latest and current versions and
 * checks for an update, with each call reporting through an optional callback.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

interface DeviceVersionContract {

    interface Presenter : BaseSimplePresenter {
        fun queryLatestVersion(tracker: TrackerRecord, callback: ((Throwable?) -> Unit)?)
        fun queryCurrentVersion(
            tracker: TrackerRecord,
            useCache: Boolean = true,
            callback: ((Boolean) -> Unit)? = null
        )

        fun checkVersionUpdate(tracker: TrackerRecord,callback: ((Boolean, Throwable?) -> Unit)?)
    }

    interface IView

    interface View : BaseSimpleView<Presenter>, IView
}
