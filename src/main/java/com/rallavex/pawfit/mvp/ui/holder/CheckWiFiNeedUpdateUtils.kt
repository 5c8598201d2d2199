package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

object CheckWiFiNeedUpdateUtils {

    const val TAG = "CheckWiFiNeedUpdateUtils"

    /**
     * Feeds the pets and Wi-Fi entries chosen by checkWifiNeedUpdate straight into update.
     */
    suspend fun checkAndUpdate(user: UserRecord, wifis: List<WifiInfo>?) {
        update(user, checkWifiNeedUpdate(user, wifis))
    }

    /**
     * Each result pairs a pet with its Wi-Fi entries matched to coordinates.
     */
    fun checkWifiNeedUpdate(user: UserRecord, wifis: List<WifiInfo>?): List<Pair<PetRecord, List<Pair<WifiInfo, ILatLng>>>> {
        // Only networks that carry a valid place can fill in a pet's home Wi-Fi.
        val locations = wifis.orEmpty()
            .filter(WifiHasLatLng)
            .map(WifiMacLatLng)
            .toMap()
        if (locations.isEmpty()) {
            return emptyList()
        }
        return user.pets.mapNotNull(HomeWifiLocationMatcher(locations))
    }

    /**
     * Sends each pet's filled-in entries; a failed send is left for the next check.
     */
    suspend fun update(user: UserRecord, updateList: List<Pair<PetRecord, List<Pair<WifiInfo, ILatLng>>>>) {
        val updater = HomeWifiLocationUpdater(App.instance.p3TrackerRepository, user)
        updateList.forEach {
            updater(it)
        }
    }
}
