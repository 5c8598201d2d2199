/*
 * Loads the Wi-Fi networks a pet tracker can see and publishes them to observers, along with
 * success or error tags. queryWifiList tries Bluetooth first when BLE is ready and the model
 * passes DeviceModel.isTr3. It then asks through QueryWifiListHolder's queryWifiList, and may fall
 * back to Bluetooth if that fails. Every accepted list goes through saveWifis, which merges it
 * into wifiSeenTimes so a network stays listed for five minutes after it was last reported.
 * Results reach the UI only through wifiListLiveData, tagSuccess and tagError.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.ui.holder.QueryWifiListHolder
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

class P3ListHomeWiFiViewModel(
    private val app: App
) : TagStatusNoLiveViewModel() {

    /**
     * Observers compare these tag strings to tell which outcome a TagSuccess or TagThrowable
     * reports; the network-type tag comes from the signal query, not from a list query.
     */
    companion object {
        const val TAG = "P3ListHomeWiFiViewModel"
        const val QUERY_WIFI_ERROR_TAG = "QueryWifiError"
        const val QUERY_WIFI_SUCCESS_TAG = "QueryWifiSuccess"
        const val QUERY_NETWORK_TYPE_SUCCESS_TAG = "QueryNetworkTypeSuccess"
    }

    private val user by lazy {
        getCurrentUserRecord()
    }

    val wifiListLiveData = NoLiveData<List<P3WifiData>>()

    private val bleManager by lazy {
        app.p3BleManager
    }

    /**
     * Keyed by P3WifiData equality, so a network reported again only has its timestamp refreshed
     * instead of being listed twice.
     */
    private var wifiSeenTimes = HashMap<P3WifiData, Long>()

    fun queryWifiList(
        identity : String,
        model : String?,
        petId : Long,
        onlyBle : Boolean = false,
        queryNetworkType :Boolean = false
    ) {
        viewModelScope.launch {
            val holder = QueryWifiListHolder(
                app, user, identity, model, petId, onlyBle
            )
            // Paired with the finally block, so the receiver is released on every exit path,
            // including the early returns below.
            holder.registerBroadcast()
            try {
                // whether the wifi list was already queried over BLE
                var hasQueriedByBle = false
                val supportBleQuery = CheckBleHolder.isBleReady()
                        && DeviceModel.isTr3(model)
                if (supportBleQuery){
                    // With onlyBle set, BLE is used even when no link is up yet; otherwise only an
                    // existing connection is reused.
                    if (onlyBle || bleManager.isConnected(identity)){
                        hasQueriedByBle = true
                        when(val response = holder.queryWifiListByBLE()){
                            is HttpResponse.Content -> {
                                saveWifis(response.value)
                                tagSuccess.setNoLiveValue(TagSuccess(QUERY_WIFI_SUCCESS_TAG))
                                // Returning here skips the query below entirely once BLE has
                                // delivered a list.
                                return@launch
                            }
                            is HttpResponse.Error -> {
                                // Without onlyBle, a BLE failure falls through to the query below.
                                if (onlyBle){
                                    tagError.setNoLiveValue(TagThrowable(QUERY_WIFI_ERROR_TAG, response.error))
                                    return@launch
                                }
                            }
                        }
                    }else{
                        // Child coroutine that runs alongside the query below, which does not wait
                        // for it.
                        launch {
                            when(val response = bleManager.applyP3BleHolderWithConnected(identity, model, tag ="TAG_WIFI_LIST")){
                                is BLEResponse.Content -> {
                                    val p3BleHolder = response.value
                                    if (queryNetworkType){
                                        val responseWifi = p3BleHolder.querySignal()
                                        if (responseWifi is BLEResponse.Content){
                                            val signalResponse = responseWifi.value
                                            // Only a normal or OK signal reply updates the pet's
                                            // stored network type, and the success tag is sent
                                            // only when the pet has tracker extras to update.
                                            if (signalResponse.isNormal() || signalResponse.isOk()){
                                                val pet = user.getPetsById(petId)
                                                val trackerExtras = pet?.trackerExtras
                                                trackerExtras?.setNetworkType(signalResponse.getStatusCode())
                                                if (trackerExtras != null){
                                                    tagSuccess.setNoLiveValue(TagSuccess(QUERY_NETWORK_TYPE_SUCCESS_TAG))
                                                }
                                            }
                                        }
                                    }
                                }
                                is BLEResponse.Error -> {}
                                null -> Unit
                            }
                        }
                    }
                }
                // Reached when BLE is unsupported, was not tried, or failed without onlyBle.
                when(val response = holder.queryWifiList()){
                    is HttpResponse.Content -> {
                        AppLog.debugWithTag(TAG, "queryWifiList: ${response.value}")
                        val wifiList = response.value.map { P3WifiData.fromWifiData(it) }
                        saveWifis(wifiList)
                        tagSuccess.setNoLiveValue(TagSuccess(QUERY_WIFI_SUCCESS_TAG))
                    }
                    is HttpResponse.Error -> {
                        // A BLE retry happens only when BLE is ready, the model qualifies, no BLE
                        // query ran yet and a connection exists now. A device that was connected
                        // at the start has already tried BLE above, so it gets the error directly.
                        // A device that has connected since then gets a BLE retry.
                        if (!(CheckBleHolder.isBleReady() && DeviceModel.isTr3(model)
                                    && !hasQueriedByBle && bleManager.isConnected(identity))){
                            tagError.setNoLiveValue(TagThrowable(QUERY_WIFI_ERROR_TAG, response.error))
                        }else{
                            when(val responseBLE = holder.queryWifiListByBLE()){
                                is HttpResponse.Content -> {
                                    saveWifis(responseBLE.value)
                                    tagSuccess.setNoLiveValue(TagSuccess(QUERY_WIFI_SUCCESS_TAG))
                                }
                                is HttpResponse.Error -> {
                                    tagError.setNoLiveValue(TagThrowable(QUERY_WIFI_ERROR_TAG, response.error))
                                }
                            }
                        }
                    }
                }
            }finally {
                holder.unregisterBroadcast()
            }
        }
    }

    /**
     * saved wifi list into wifi list live data
     * and remove outdated wifi
     */
    private fun saveWifis(newWiFis : List<P3WifiData>){
        // One timestamp for the whole batch, so every network in this reply ages from the same
        // moment.
        val currentTime = System.currentTimeMillis()
        // 1. 批量更新/添加新数据
        newWiFis.forEach {
            wifiSeenTimes[it] = currentTime
        }

        // 2. 清理过期数据 (使用 Iterator 安全遍历删除)
        val outdatedDuration = 5 * 60 * 1000
        val iterator = wifiSeenTimes.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Entries strictly older than five minutes are removed. A network seen at 0 and
            // checked at 300001 ms gives 300001 > 300000, so it is removed; at exactly 300000 it
            // stays. Removal happens only on a later call to this method, not by time alone.
            val stale = currentTime - entry.value
            if (stale > outdatedDuration) {
                iterator.remove()
            }
        }
        // Publishes every network still inside the window, not just this batch; the order follows
        // HashMap iteration, not arrival.
        wifiListLiveData.setNoLiveValue(wifiSeenTimes.keys.toList())
    }

}
