/*
 * Pairs a wifi with the best location that WifiLocations holds for its mac address, or yields null
 * when no best location is found.
 */
package com.rallavex.pawfit.mvp.model.source.pet.remote

import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocations

private object WifiLocationPicker : (WifiInfo) -> Pair<WifiInfo, DeviceLocation>? {
    override fun invoke(it: WifiInfo): Pair<WifiInfo, DeviceLocation>? {
        val location =
            WifiLocations.getInstance(it.mac).getBestLocation() ?: return null
        return Pair(it, location)
    }
}
