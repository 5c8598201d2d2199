/*
 * Pairs a scan's MAC set with the phone's position, returned only for MACs that scan saw.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.imap.ILatLng

data class WifiLocationsOnScan(
    val phoneLatLng: ILatLng,
    val time: Long,
    val macs: HashSet<String>,
) {

    fun getLatLngForMac(mac: String) =
        if (macs.contains(mac)) phoneLatLng else null
}
