/*
 * True only when the network's coordinates exist and pass isValid.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo

object WifiHasLatLng: (WifiInfo) -> Boolean  {
    override fun invoke(wifi: WifiInfo): Boolean {
        return wifi.latLng?.isValid() == true
    }

}
