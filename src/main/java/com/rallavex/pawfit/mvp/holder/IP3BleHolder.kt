package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.mvp.model.jsonbean.AudioResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEDisconnectionRescueValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLELocationResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEOnlineStatusValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEPowerResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLERemoteShutdownValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLESignalResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.LightResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.P3AudioRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3LightRequest
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.PwdResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.SetWifiResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.VerifyWifiResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.WifiResponseValue
import java.io.IOException
import java.io.InputStream

/**
 * Commands sent to one P3 tracker over BLE. Every command except isLinked and currentMtu
 * suspends and returns a nullable BLEResponse, so callers must handle null as well as the content.
 * sendAudio can also throw IOException from the stream. requestLight and requestAudio take an
 * optional checkBeforeWrite, which is null by default.
 */
interface IP3BleHolder {

    /**
     * Unless given, timeOut is 40000 and count is 2. The response wraps an IP3BleHolder that may
     * itself be null.
     */
    suspend fun requestConnect(timeOut: Long = 40000, count: Int = 2): BLEResponse<IP3BleHolder?>

    suspend fun setOnlineStatus(online: Boolean): BLEResponse<BLEOnlineStatusValue>

    suspend fun ackLocation(): BLEResponse<Unit>

    @Throws(IOException::class)
    suspend fun sendAudio(
        stream: InputStream,
        sum: Int,
        voiceIndex: Int,
        writeProgressCallback: ((Double,Int)->Unit)? = null
    ): BLEResponse<AudioResponseValue>

    suspend fun queryLocation(): BLEResponse<BLELocationResponseValue>

    suspend fun setDisconnectionRescue(open: Boolean): BLEResponse<BLEDisconnectionRescueValue>

    fun isLinked(): Boolean

    suspend fun shutdownRemote(): BLEResponse<BLERemoteShutdownValue>

    suspend fun querySignal(): BLEResponse<BLESignalResponseValue>

    suspend fun queryPower(): BLEResponse<BLEPowerResponseValue>

    suspend fun queryPassword(): BLEResponse<PwdResponseValue>

    suspend fun queryWifiStatus(): BLEResponse<WifiResponseValue>

    suspend fun queryWifiList(): BLEResponse<WifiResponseValue>

    suspend fun setWifi(wifis: List<P3WifiData>): BLEResponse<SetWifiResponseValue>

    suspend fun verifyWifi(wifi: P3WifiData, pwd: String): BLEResponse<VerifyWifiResponseValue>

    /**
     * After [setWifi]: the tracker's report, through the broker, that it took the Wi-Fi setting.
     */
    suspend fun awaitWifiConnect(): HttpResponse<Unit>

    suspend fun requestLight(lightRequest: P3LightRequest,
                             checkBeforeWrite: (()->Boolean)? = null
    ): BLEResponse<LightResponseValue>

    suspend fun requestAudio(audioRequest: P3AudioRequest,
                             checkBeforeWrite: (()->Boolean)? = null): BLEResponse<AudioResponseValue>

    val currentMtu: Int?

}
