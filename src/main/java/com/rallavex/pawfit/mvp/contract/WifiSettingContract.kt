/*
 * Defines the MVP contract for sending Wi-Fi settings: the presenter submits them for a pet and a
 * tid, and the view learns the result through callbacks that carry that same tid.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

interface WifiSettingContract {


    interface IView {

        fun onSettingFailed(tid: Long, msg: String?)
        fun onSettingSucceeded(tid: Long)

    }

    /**
     * View 的 interface 接口
     */
    interface View : BaseSimpleView<Presenter>, IView {

    }

    /**
     * Presenter 的 interface 接口
     */
    interface Presenter : BaseSimplePresenter {

        /**
         * wifiSsid and location are nullable, so a submission may carry neither of them.
         */
        fun submitWifiSetting(
                pet: PetRecord,
                tid: Long,
                wifiSsid: WifiData?,
                location: DeviceLocation?
        )

    }

    companion object {


    }

}
