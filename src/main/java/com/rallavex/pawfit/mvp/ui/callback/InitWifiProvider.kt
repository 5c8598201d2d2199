/*
 * Supplies a non-null list of Wi-Fi entries on request.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo

interface InitWifiProvider {
    fun getWifiList(): List<WifiInfo>
}
