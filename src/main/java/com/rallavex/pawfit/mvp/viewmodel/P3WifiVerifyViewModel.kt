/*
 * Checks a Wi-Fi password on a P3 tracker. Bluetooth is used when bleOnly is set or the tracker is
 * already connected. Otherwise the password is sent through the server and the answer is polled.
 * Either path returns a Boolean inside suspendRequest, and an exception from either path becomes
 * HttpResponse.Error, which is published on the error event. A true result stores or removes the
 * saved password for the SSID before the result is published.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.source.WifiRepository
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Checks a Wi-Fi password on a P3 tracker: over Bluetooth when the tracker is connected (or
 * bleOnly), otherwise by sending it through the server and polling the tracker's answer. A
 * verified password is kept on the phone when the user asked for it, and forgotten otherwise.
 */
class P3WifiVerifyViewModel(
    private val p3TrackerRepository: P3TrackerRepository,
    private val wifiRepository: WifiRepository
) : ViewModel() {

    companion object {
        /**
         * Polling lasts about 10 × 3 s = 30 s, plus the time each request takes, before the server
         * path gives up.
         */
        private const val POLL_COUNT = 10
        private const val POLL_INTERVAL_MS = 3000L
    }

    private val result = NoLiveData<Boolean>()
    private val error = NoLiveData<Throwable>()

    fun verifyResult(): NoLiveData<Boolean> = result

    fun verifyError(): NoLiveData<Throwable> = error

    fun getSavedPassword(ssid: String): String? = wifiRepository.getPassword(ssid)

    fun verifyWifi(
        deviceId: String,
        model: String?,
        trackerId: Long,
        wifi: P3WifiData,
        pwd: String,
        savePassword: Boolean,
        bleOnly: Boolean
    ) {
        viewModelScope.launch {
            val bleManager = App.instance.p3BleManager
            val response = suspendRequest(0) {
                // With bleOnly set, Bluetooth is used even when the tracker is not connected yet,
                // and applyP3BleHolderWithConnected is asked to connect.
                if (bleOnly || bleManager.isConnected(deviceId)) {
                    verifyByBle(deviceId, model, wifi, pwd)
                } else {
                    verifyByNetwork(trackerId, wifi, pwd)
                }
            }
            when (response) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> {
                    // The saved password changes only after a successful check. A wrong password
                    // leaves any earlier saved value in place.
                    if (response.value) {
                        if (savePassword) {
                            wifiRepository.putPassword(wifi.ssid, pwd)
                        } else {
                            wifiRepository.removePassword(wifi.ssid)
                        }
                    }
                    // A wrong password is a normal false result on the result event, not an error.
                    result.setNoLiveValue(response.value)
                }
            }
        }
    }

    private suspend fun verifyByBle(deviceId: String, model: String?, wifi: P3WifiData, pwd: String): Boolean {
        val holder = when (val connected = App.instance.p3BleManager
            .applyP3BleHolderWithConnected(deviceId, model, tag = "TAG_WIFI_VERIFY")) {
            is BLEResponse.Content -> connected.value
            is BLEResponse.Error -> throw connected.error
            null -> throw RuntimeException(R.string.error_send_request.getString2())
        }
        // The tracker's answer carries a success flag, and that flag is the result. An Error or
        // null answer is thrown, so it reaches the error event.
        return when (val answer = holder.verifyWifi(wifi, pwd)) {
            is BLEResponse.Content -> answer.value.success
            is BLEResponse.Error -> throw answer.error
            null -> throw RuntimeException(R.string.error_send_request.getString2())
        }
    }

    /**
     * The tracker answers on its next contact with the server, so the result is polled; no
     * answer within the polls counts as a wrong password.
     */
    private suspend fun verifyByNetwork(trackerId: Long, wifi: P3WifiData, pwd: String): Boolean {
        // If sending the password throws, the exception leaves this method before any poll, and it
        // reaches the error event.
        p3TrackerRepository.verifyWifi(trackerId, wifi, pwd)
        repeat(POLL_COUNT) {
            delay(POLL_INTERVAL_MS)
            // runCatching keeps a failed poll from ending the loop, and only a true answer returns
            // early. For example, true on the third poll returns after about 9 s.
            val answer = runCatching { p3TrackerRepository.getVerifyHomeWifiResponse(trackerId, wifi, pwd) }
            if (answer.getOrNull() == true) return true
        }
        // No true answer in all 10 polls is reported as a wrong password, not as an error.
        return false
    }
}
