/*
 * Checks whether a tracker can join a given Wi-Fi network, either through the server or directly
 * over Bluetooth. The server path sends a verify command, waits, then polls for the tracker's
 * answer until it arrives, fails or runs out of attempts. The Bluetooth path connects to the
 * tracker and asks it directly. Both paths return HttpResponse, so callers handle one result type.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.holder.IP3BleManager
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import kotlinx.coroutines.delay

class VerityWifiHolder constructor(
    private val app: App,
    private val identity: String,
    private val model: String?,
    private val trackerId: Long
) {

    /**
     * Both dependencies are fetched from app only on first access.
     */
    private val p3BleManager: IP3BleManager by lazy {
        app.p3BleManager
    }
    private val trackerDataRepository: P3TrackerRepository by lazy {
        app.p3TrackerRepository
    }


    suspend fun verifyWifi(
        ssid: P3WifiData,
        pwd: String
    ): HttpResponse<Boolean> {
        val sendCommandResponse = suspendRequest {
            trackerDataRepository.verifyWifi(
                trackerId,
                ssid,
                pwd
            )
        }
        if (sendCommandResponse is HttpResponse.Error) {
            return HttpResponse.Error(sendCommandResponse.error)
        }
        // The first poll runs 12 s after the command is accepted.
        delay(12 * 1000)
        var i = 0
        var verifyResponse = suspendRequest {
            trackerDataRepository.getVerifyHomeWifiResponse(
                trackerId,
                ssid,
                pwd
            )
        }
        while (true) {
            AppLog.info("verifyResponse = ${verifyResponse.describe()}")
            if (verifyResponse is HttpResponse.Content) {
                return HttpResponse.Content<Boolean>(verifyResponse.value)
            }
            verifyResponse as HttpResponse.Error
            AppLog.debug("verifyResponse = ${verifyResponse.error.errorCode}")
            // 136: the tracker has not reported a result yet, poll again
            if (verifyResponse.error.errorCode == 136) {
                // Waits are 6 s, 6 s, then 12 s. Polls run at about 12, 18, 24, 36 and 48 s. If
                // the fifth poll also returns 136, one more 12 s wait runs before the timeout
                // error is returned at about 60 s.
                if (i < 2) {
                    delay(6 * 1000)
                } else {
                    delay(12 * 1000)
                }
                i++
                if (i >= 5) {
                    return HttpResponse.Error(MqttTimeOutException())
                }
                verifyResponse = suspendRequest {
                    trackerDataRepository.getVerifyHomeWifiResponse(
                        trackerId,
                        ssid,
                        pwd
                    )
                }
            } else {
                // Any error code other than 136 stops polling at once.
                return HttpResponse.Error(verifyResponse.error)
            }
        }

    }

    suspend fun verifyWifiByBLE(
        wifi: P3WifiData,
        pwd: String
    ): HttpResponse<Boolean> {
        // A failure to get a connected holder is returned without attempting verification.
        val bleHolder = p3BleManager.applyP3BleHolderWithConnected(
            identity, model,
            tag = "TAG_WIFI_LIST"
        )
        if (bleHolder is BLEResponse.Error) {
            return HttpResponse.Error(bleHolder.error)
        }
        bleHolder as BLEResponse.Content
        val result = bleHolder.value.verifyWifi(wifi, pwd)
        // The device's success flag becomes the Boolean content.
        return when (result) {
            is BLEResponse.Content -> HttpResponse.Content(result.value.success)
            is BLEResponse.Error -> HttpResponse.Error(result.error)
        }
    }
}
