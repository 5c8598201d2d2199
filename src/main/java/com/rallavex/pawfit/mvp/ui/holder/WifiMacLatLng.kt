/*
 * Maps a network to its MAC and coordinates; the non-null assertion throws on missing coordinates,
 * so filter with WifiHasLatLng first.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo

object WifiMacLatLng: (WifiInfo) -> Pair<String, ILatLng> {
    override fun invoke(wifi: WifiInfo): Pair<String, ILatLng> {
        return wifi.mac to wifi.latLng!!
    }

}
