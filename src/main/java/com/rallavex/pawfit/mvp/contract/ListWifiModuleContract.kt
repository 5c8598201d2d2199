/*
 * Defines a view that receives a list of WifiData, with outcome strings for a failed listing, a
 * listing timeout and a failed query. This contract has no presenter.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData

interface ListWifiModuleContract {

    interface View : ShowStatusView {
        fun showWifiList(wifi: List<WifiData>)
    }

    companion object {
        const val listWifiFail = "ListWifiFail"
        const val listWifiTimeOut = "ListWifiTimeOut"
        const val queryWifiFail = "QueryWifiFail"
    }
}
