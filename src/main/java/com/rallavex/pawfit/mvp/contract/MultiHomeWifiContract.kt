/*
 * Defines the contract for home Wi-Fi settings. The view shows List<WifiInfo> data and status. The
 * presenter queries and sets home Wi-Fi on a pet, and sets it on a tracker.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowDataView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

interface MultiHomeWifiContract {

    interface IView : ShowStatusView, ShowDataView<List<WifiInfo>>

    interface Presenter : BaseSimplePresenter {
        /**
         * Three callback styles sit side by side: a Boolean here, a nullable Throwable for
         * queryHomeWifi and setPetHomeWifi, and none for the tracker call, which takes WifiData
         * instead of WifiInfo.
         */
        fun setHomeWifi(pet: PetRecord, wifis: List<WifiInfo>, callback: ((Boolean) -> Unit))
        fun setTrackerHomeWifi(tracker: TrackerRecord, wifis: List<WifiData>)
        fun queryHomeWifi(pet: PetRecord, callback: (Throwable?) -> Unit)
        fun setPetHomeWifi(pet: PetRecord, wifis: List<WifiInfo>, callback: (Throwable?) -> Unit)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val setHomeWifiSuccess = "SetHomeWifiSuccess"
        const val setHomeWifiFail = "SetHomeWifiFail"
    }
}
