/*
 * Sends a pet tracker's home WiFi list to the device over Bluetooth or to the server, and polls
 * the device over Bluetooth until its WiFi signal looks normal. Outcomes are not returned to
 * callers. They are posted as events on tagSuccess or tagError, keyed by the companion constants.
 * setWifiList registers a SetWifiListHolder and tries Bluetooth before or after the HTTP upload,
 * depending on connection state. It then unregisters the holder on every exit path. queryConnected
 * and setWifiList both obtain the Bluetooth connection through p3BleManager under the same tag.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.ext.isSameNetworkInfoList
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.mvp.holder.IP3BleManager
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.holder.SetWifiListHolder
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class P3SetHomeWiFiViewModel(private val app: App, private val trackerRepository: P3TrackerRepository) :
    TagStatusNoLiveViewModel(){

    /**
     * Resolved on first use and then reused as the account for every repository and holder call in
     * this ViewModel.
     */
    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    //蓝牙连接管理
    private val p3BleManager: IP3BleManager by lazy {
        app.p3BleManager
    }

    /**
     * 宠物有追踪器时，把 WiFi 列表的地理位置更新到服务器。
     */
    private suspend fun updateWiFiLocationWhenFail(pet: PetRecord, wifis: List<P3WifiData>): HttpResponse<Boolean>{
        // For a pet without a tracker, no request is made and Content(true) is returned, so
        // callers see success.
        return if (pet.hasTracker()) {
            suspendRequest {
                trackerRepository.setHomeWifiLocations(
                    user, pet, wifis.map { data -> data.toWifiInfo() })
            }
        } else HttpResponse.Content(true)
    }

    //检查 WIFI 的连接状态
    fun queryConnected(identity: String, model: String?, timeOut: Long){
        // Posts exactly one event per call: a timeout error, a connection or query error, or
        // success.
        viewModelScope.launch {
            // A null result covers three cases: the timeout expiring, an unexpected connection
            // result, and cancellation. For example, with timeOut = 30_000 the signal is queried
            // about six times, once every 5 s, before the timeout fires.
            val response = withTimeoutOrNull(timeOut) {
                val holder = when (val connected =
                    p3BleManager.applyP3BleHolderWithConnected(identity, model, tag = "TAG_WIFI_LIST")) {
                    is BLEResponse.Content -> {
                        connected.value
                    }
                    is BLEResponse.Error -> {
                        // A connection error ends the wait at once, instead of running out the
                        // timeout.
                        return@withTimeoutOrNull HttpResponse.Error(connected.error)
                    }
                    else -> {
                        return@withTimeoutOrNull null
                    }
                }
                // Stops if the scope was cancelled while the connection was being set up, before
                // any signal query is sent.
                if (!isActive){
                    return@withTimeoutOrNull null
                }
                //查询 WiFi 的连接状态
                while (true){
                    // An abnormal signal and a null answer are both treated as "not yet", and
                    // polling continues after the delay.
                    when (val  signal = holder.querySignal()){
                        is BLEResponse.Content -> {
                            if (!signal.value.isAbnormal()) {
                                return@withTimeoutOrNull HttpResponse.Content(Unit)
                            }
                        }
                        is BLEResponse.Error -> return@withTimeoutOrNull HttpResponse.Error(signal.error)
                        null -> Unit
                    }
                    delay(5_000)
                    if (!isActive){
                        return@withTimeoutOrNull null
                    }
                }
                return@withTimeoutOrNull null
            }
            // Null is neither Error nor Content, so the two checks below never post a second event
            // for the same call.
            if (response == null){
                tagError.setNoLiveValue(TagThrowable(CHECK_WIFI_CONNECTED_TIMEOUT, Throwable("")))
            }
            if (response is HttpResponse.Error){
                tagError.setNoLiveValue(
                    TagThrowable(CHECK_WIFI_CONNECTED_ERROR, response.error))
            } else if (response is HttpResponse.Content){
                tagSuccess.setNoLiveValue(TagSuccess(CHECK_WIFI_CONNECTED_SUCCESS))
            }
        }
    }

    /**
     * 如果 WiFi 列表与宠物已有的相同，只更新 WiFi 地理位置
     */
    fun setWifiList(
        wifis: List<P3WifiData>,
        identity: String,
        model: String?,
        tid: Long,
        pet: PetRecord,
        wifiLocationsOnScan: WifiLocationsOnScan?,
        onlyBle: Boolean = false,
    ) {
        viewModelScope.launch {
            // 检查是否是家里 WiFi 列表
            val wifiInfos = wifis.map { it.toWifiInfo() }
            // If the list matches the WiFi networks the pet already has, nothing is written to the
            // device. Only the tracker's WiFi locations are refreshed, and that result becomes the
            // reported outcome.
            if (pet.allWifis().isSameNetworkInfoList(wifiInfos)){
                when (val updateResponse =
                    updateWiFiLocationWhenFail(pet, wifis)) {
                    is HttpResponse.Content -> tagSuccess.setNoLiveValue(
                        TagSuccess(SET_WIFI_LIST_SUCCESS))
                    is HttpResponse.Error -> tagError.setNoLiveValue(
                        TagThrowable(SET_WIFI_LIST_ERROR, updateResponse.error))
                }
                return@launch
            }

            // Registered before any upload. The finally block unregisters it on success, on error
            // and on cancellation.
            val holder = SetWifiListHolder(app, user, identity, model, tid, onlyBle)
            holder.register()
            try {
                var hasBleResponse = false
                // Bluetooth is considered only when Bluetooth is ready and the model is TR3.
                // Otherwise the flow goes straight to the HTTP upload.
                if (CheckBleHolder.isBleReady() && DeviceModel.isTr3(model) ) {
                    // 只有是用户要求的才进行蓝牙上传，或者蓝牙已连接，自动上传
                    if (onlyBle || p3BleManager.isConnected(identity)) {
                        // Recorded so the HTTP-failure branch below does not retry Bluetooth a
                        // second time.
                        hasBleResponse = true
                        // When onlyBle is set, null is passed instead of the pet.
                        when (val bleResponse = holder.setWifiListByBLE(wifis = wifis, pet = if (onlyBle) null else pet,
                            wifiLocationsOnScan = wifiLocationsOnScan)) {
                            is HttpResponse.Content -> {
                                //直连后不会在上传云端
                                tagSuccess.setNoLiveValue(TagSuccess(SET_WIFI_LIST_SUCCESS))
                                return@launch
                            }
                            is HttpResponse.Error -> {
                                // With onlyBle there is no HTTP fallback. The location update
                                // runs, but its result is ignored, and the Bluetooth error is what
                                // gets reported.
                                if (onlyBle) {
                                    //仍然更新 WiFi 地理位置
                                    updateWiFiLocationWhenFail(pet, wifis)

                                    tagError.setNoLiveValue(
                                        TagThrowable(SET_WIFI_LIST_ERROR, bleResponse.error))
                                    return@launch
                                }
                                //否则，蓝牙上传失败会走云端上传逻辑
                            }
                        }
                    } else {
                        // 蓝牙未连接时，在后台尝试连接
                        launch {
                            // Runs as a child coroutine, so the HTTP upload below does not wait
                            // for the connection. A connection made here can enable the Bluetooth
                            // retry after an HTTP failure.
                            p3BleManager.applyP3BleHolderWithConnected(identity, model, tag = "TAG_WIFI_LIST")
                        }
                    }
                }
                //  Http 结果
                when (val httpResponse = holder.setWifiListAsync(
                    wifis, pet, wifiLocationsOnScan)) {
                    is HttpResponse.Content -> {
                        tagSuccess.setNoLiveValue(TagSuccess(SET_WIFI_LIST_SUCCESS))
                    }
                    is HttpResponse.Error -> {
                        // 网络请求失败, 再尝试一次蓝牙
                        if (CheckBleHolder.isBleReady() && !hasBleResponse
                            && p3BleManager.isConnected(identity) && DeviceModel.isTr3(model)
                        ) {
                            // This retry happens only if Bluetooth was not tried earlier in this
                            // call and the device is connected now. A Bluetooth failure here falls
                            // through to the HTTP error report.
                            when (val bleResponse = holder.setWifiListByBLE(
                                wifis, if (onlyBle) null else pet, wifiLocationsOnScan)) {
                                is HttpResponse.Content -> {
                                    //不会在上传云端
                                    tagSuccess.setNoLiveValue(TagSuccess(SET_WIFI_LIST_SUCCESS))
                                    return@launch
                                }
                                else -> {
                                    //无需处理
                                }
                            }
                        }
                        // The result of this location update is discarded. The HTTP error is the
                        // one reported.
                        updateWiFiLocationWhenFail(pet, wifis)
                        tagError.setNoLiveValue(TagThrowable(SET_WIFI_LIST_ERROR,
                            httpResponse.error))
                    }
                }
            } finally {
                // Runs even when one of the early returns above has already posted an event.
                holder.unregister()
            }
        }
    }

    /**
     * Unlike setWifiList, this posts no tag events and skips both the same-list check and
     * Bluetooth. The caller handles the returned result.
     */
    suspend fun suspendSaveWifiList(
        pet: PetRecord,
        wifis: List<P3WifiData>,
        wifiLocationsOnScan: WifiLocationsOnScan?,
    ): HttpResponse<Unit> {
        // Retried through suspendRequest. The saved value is dropped, so callers only learn
        // whether the save succeeded or why it failed.
        val saveResponse = suspendRequest {
            trackerRepository.saveHomeWifi(user, pet, wifis, wifiLocationsOnScan)
        }
        return when (saveResponse) {
            is HttpResponse.Content -> HttpResponse.Content(Unit)
            is HttpResponse.Error -> HttpResponse.Error(saveResponse.error)
        }
    }

    /**
     * These strings are the keys put into TagSuccess and TagThrowable. They let observers of the
     * shared tagSuccess and tagError tell which operation finished and how.
     */
    companion object {
        const val TAG = "P3SetHomeWiFiViewModel"
        const val SET_WIFI_LIST_ERROR = "SetWifiListError"
        const val SET_WIFI_LIST_SUCCESS = "SETWifiListSuccess"
        const val CHECK_WIFI_CONNECTED_ERROR = "CheckWifiConnectedError"
        const val CHECK_WIFI_CONNECTED_TIMEOUT = "CheckWifiConnectedTimeout"
        const val CHECK_WIFI_CONNECTED_SUCCESS = "CheckWifiConnectedSuccess"
    }
}
