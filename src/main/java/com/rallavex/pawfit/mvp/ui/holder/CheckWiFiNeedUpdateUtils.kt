package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.imap.ILatLng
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
        return emptyList()
    }

    suspend fun update(user: UserRecord, updateList: List<Pair<PetRecord, List<Pair<WifiInfo, ILatLng>>>>) {
        return
    }
}
