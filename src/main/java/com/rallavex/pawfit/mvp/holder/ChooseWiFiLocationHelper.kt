/*
 * Finds a map position for a WiFi entry. It tries its sources from the most specific to the least
 * specific and returns null only when all of them are empty.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.compose.runtime.internal.StabilityInferred

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.currentLatLng
import com.rallavex.pawfit.ext.isSameWifi
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

@StabilityInferred(parameters = 0)
object ChooseWiFiLocationHelper {

    /**
     * Looks through every pet's WiFi list, in pet order, for the first entry that matches this
     * network and has a position away from zero. That entry's position is returned.
     */
    private fun findLatLngFromPets(user: UserRecord, wifiInfo: WifiInfo): ILatLng? {
        return user.pets.flatMap {
            it.allWifis()
        }.find {
            val latLng = it.latLng
            it.isSameWifi(wifiInfo) && latLng != null && latLng.isFarFromZero()
        }?.latLng
    }

    fun locate(user: UserRecord, pid: Long, wifiInfo: WifiInfo): ILatLng? {
        return wifiInfo.latLng ?: findLatLngFromPets(user, wifiInfo)
        ?: user.getPetsById(pid)?.currentLatLng()
        ?: AppLocationHolder.currentLocation?.latLng
    }
}
