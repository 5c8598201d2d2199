/*
 * Sends one pet's matched home Wi-Fi entries to the repository with their found coordinates,
 * inside suspendRequest. It takes the pairs that HomeWifiLocationMatcher produces, one pet per
 * call.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository

class HomeWifiLocationUpdater(
    private val repository: P3TrackerRepository,
    private val user: UserRecord
) {

    suspend operator fun invoke(
        pair: Pair<PetRecord, List<Pair<WifiInfo, ILatLng>>>
    ) = suspendRequest {
        val pet = pair.first
        // Builds a new WifiInfo per entry that keeps mac, pwd, ssid and security and takes the
        // coordinates from the match, so the input entries are not modified.
        val wifis = pair.second.map { (info, latLng) ->
            WifiInfo().apply {
                mac = info.mac
                pwd = info.pwd
                ssid = info.ssid
                security = info.security
                latitude = latLng.latitudeValue
                longitude = latLng.longitudeValue
            }
        }
        // Only the filled-in entries go in this call, not the pet's other home networks.
        repository.setHomeWifiLocations(user, pet, wifis)
    }
}
