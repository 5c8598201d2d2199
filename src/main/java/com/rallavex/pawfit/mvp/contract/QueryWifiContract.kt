/*
 * Declares Wi-Fi list loading. loadWifi takes no arguments while loadWifiPage takes a tracker and
 * a page number, and the view gets either a WifiData list or an error message string.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

interface QueryWifiContract {

    interface IView {

        fun showWifiList(wifi: List<WifiData>)

        fun showWifiError(msg: String)

    }

    interface Presenter : BaseSimplePresenter {

        fun loadWifi()

        fun loadWifiPage(tracker: TrackerRecord, page: Int)

    }

    interface View : BaseSimpleView<Presenter>, IView

}
