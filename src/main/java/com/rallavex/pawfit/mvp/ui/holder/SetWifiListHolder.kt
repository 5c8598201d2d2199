/*
 * Sends a pet's home Wi-Fi list to a tracker by one of two routes. The server route races two
 * child coroutines: a listener that waits for a BindWifiBroadcast result for trackerId, and a
 * sender that makes the request and then waits 50 seconds before reporting a timeout. Whichever
 * finishes first cancels the other. The broadcast only arrives if register was called first, and
 * unregister should be called afterwards. The BLE route connects to the device, writes the list
 * over BLE, and then saves it on the server only when a pet is given.
 */
package com.rallavex.pawfit.mvp.ui.holder

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.BindWifiBroadcast
import com.rallavex.pawfit.ext.awaitOrNull
import com.rallavex.pawfit.ext.cancelSafely
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.holder.IP3BleHolder
import com.rallavex.pawfit.mvp.holder.IP3BleManager
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.exceptions.MsgThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.SetWifiResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 自行维护广播生命周期
 *
 * HOME设置 通过BLE设置Wifi
 */
class SetWifiListHolder(
    private val app: App,
    private val user: UserRecord,
    /**
     * bleIdentity
     */
    private val identity: String,
    /**
     * bleModel
     */
    private val model: String?,
    private val trackerId : Long,
    private var onlyBLE: Boolean = false
) {
    companion object {
        const val TAG = "SetWifiListHolder"
    }
    /**
     * Records whether the receiver is registered, so unregister acts at most once and does nothing
     * when register skipped registration.
     */
    private var listening = false
    private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(app.applicationContext) }
    private val bindWifiBroadcast = BindWifiBroadcast()
    private val p3BleManager: IP3BleManager by lazy { app.p3BleManager }
    private val trackerRepository: P3TrackerRepository by lazy { app.p3TrackerRepository }
    private val petDataRepository: PetDataRepository by lazy { app.petRepository }

    fun register() {
        // In BLE-only mode no broadcast is expected, so the receiver is not registered and
        // listening stays false.
        if (onlyBLE) {
            return
        }
        localBroadcastManager.registerReceiver(bindWifiBroadcast, BindWifiBroadcast.createIntentFilter())
        listening = true
    }

    suspend fun setWifiListAsync(
        wifis: List<P3WifiData>,
        pet: PetRecord,
        wifiLocationsOnScan: WifiLocationsOnScan?
    ): HttpResponse<Unit> {
        // coroutineScope returns only after both child coroutines have finished or been cancelled,
        // so none outlive this call.
        return coroutineScope {
            setWifiList(this, wifis, pet, wifiLocationsOnScan)
        }
    }

    private suspend fun setWifiList(
        scope: CoroutineScope,
        wifis: List<P3WifiData>,
        pet: PetRecord,
        wifiLocationsOnScan: WifiLocationsOnScan?
    ): HttpResponse<Unit> {
        // Written by whichever child ends the race. It stays null if the request returns neither
        // Content nor Error, or if an exception is caught. A null result becomes the generic
        // send-failure error at the end.
        var result: HttpResponse<Unit>? = null
        var senderJob: Job? = null
        var listenerJob: Deferred<*>? = null
        try {
            AppLog.debugWithTag(TAG, "listenerJob")
            listenerJob = scope.async {
                try {
                    AppLog.debugWithTag(TAG, "start listen")
                    result = suspendCancellableCoroutine<HttpResponse<Unit>> {
                        val wrapper = ContinuationWrapper(it)
                        // Broadcasts carrying another tracker's id are ignored and leave the
                        // continuation suspended. Only the matching id resumes it, with either
                        // Content or an error built from error_send_request.
                        bindWifiBroadcast.setListener { id, isSuccess ->
                            if (id == trackerId) {
                                if (isSuccess) {
                                    wrapper.resume(HttpResponse.Content(Unit))
                                } else {
                                    wrapper.resume(HttpResponse.Error(JsonResponse.createErrorResp<Unit>(getString2(R.string.error_send_request)).error))
                                }
                            }
                        }
                    }
                    // A broadcast result ends the race. Cancelling the sender stops its 50-second
                    // delay, so the timeout error never overwrites result.
                    senderJob?.cancelSafely()
                } catch (e: Exception) {
                    AppLog.errorWithTag(TAG, "listenerJob error $e")
                } finally {
                    // The listener is cleared on every exit, including cancellation, so a later
                    // broadcast cannot reach a finished continuation.
                    bindWifiBroadcast.clearListener()
                }
            }
            senderJob = scope.launch {
                try {
                    val resultWifiList =
                        suspendRequest {
                            trackerRepository.setHomeWifi(
                                user,
                                pet,
                                trackerId,
                                wifis, wifiLocationsOnScan
                            )
                        }
                    //判断发送结果
                    if (resultWifiList is HttpResponse.Error) {
                        // A server-side error is reported directly. Returning runs the finally
                        // block below, which cancels the listener and so releases awaitOrNull.
                        result = HttpResponse.Error(resultWifiList.error)
                        return@launch
                    }

                    // Any other response type leaves result null.
                    if (resultWifiList !is HttpResponse.Content) {
                        return@launch
                    }
                    // The request was accepted, so the sender waits 50 × 1000 ms = 50 s for the
                    // tracker's broadcast. If the listener wins first, this delay is cancelled.
                    delay(50 * 1000)
                    //超时
                    result = HttpResponse.Error(MqttTimeOutException())
                } catch (e: Exception) {
                    AppLog.errorWithTag(TAG, "senderJob error $e")
                } finally {
                    // The listener is cancelled on every sender exit, so awaitOrNull never waits
                    // beyond the sender's lifetime.
                    listenerJob.cancelSafely()
                }
            }
            // Suspends until the listener ends, either on a matching broadcast or when the sender
            // cancels it after an error or the timeout.
            listenerJob.awaitOrNull()
        } catch (e: Exception) {
            AppLog.errorWithTag(TAG, "launch error $e")
        } finally {
            // Both jobs are cancelled again in case awaitOrNull threw.
            listenerJob?.cancelSafely()
            senderJob?.cancelSafely()
        }
        // Only a confirmed success touches the pet. Its homeWifis is replaced with the sent list
        // converted by toWifiInfo, and its Wi-Fi update time is then stored through the
        // repository.
        if (result is HttpResponse.Content) {
            pet.apply {
                homeWifis = wifis.map {
                    it.toWifiInfo()
                }
            }
            trackerRepository.updatePetWifiUpdateTime(user, pet)
        }
        return result ?: HttpResponse.Error(Throwable(getString2(R.string.error_send_request)))
    }

    suspend fun setWifiListByBLE(
        wifis: List<P3WifiData>,
        pet: PetRecord?,
        wifiLocationsOnScan: WifiLocationsOnScan?
    ): HttpResponse<Unit> {
        val tag = "TAG_WIFI_LIST"
        // Obtains a connected holder for this device's identity and model, with connection errors
        // returned as BLEResponse.Error.
        val connectResponse = p3BleManager.applyP3BleHolderWithConnected(identity, model, tag = tag)
        val ip3BleHolder = when (connectResponse) {
            is BLEResponse.Error -> {
                AppLog.infoWithTag(TAG, "connectWithTimeOut ${connectResponse.error}")
                return HttpResponse.Error(connectResponse.error)
            }

            is BLEResponse.Content -> connectResponse.value as IP3BleHolder
        }
        AppLog.debugWithTag(TAG, "connectWithTimeOut success")
        //设置wifi
        val setWifiBle = ip3BleHolder.setWifi(wifis)
        // Errors from the device write are passed back unchanged.
        when (setWifiBle) {
            is BLEResponse.Error -> {
                AppLog.infoWithTag(TAG, "setWifis ${setWifiBle.error}")
                return HttpResponse.Error(setWifiBle.error)
            }

            is BLEResponse.Content -> {
                //没有请求成功 且没有回调错误原因
                if (!setWifiBle.value.success) {
                    return HttpResponse.Error(MsgThrowable(getString2(R.string.check_tracker_connect_fail)))
                }
            }
        }
        AppLog.infoWithTag(TAG, "setWifis success")
        //绑定狗狗
        if (pet == null) {
            return HttpResponse.Content(Unit)
        }
        // Persists the same list and scan locations on the server after the device has accepted
        // them. The outcome maps one-to-one onto the returned response.
        val saveHomeWifi = suspendRequest {
            trackerRepository.saveHomeWifi(user, pet, wifis, wifiLocationsOnScan)
        }
        return when (saveHomeWifi) {
            is HttpResponse.Error -> {
                AppLog.infoWithTag(TAG, "saveHomeWifi ${saveHomeWifi.error}")
                HttpResponse.Error(saveHomeWifi.error)
            }

            is HttpResponse.Content -> {
                AppLog.infoWithTag(TAG, "saveHomeWifi success")
                HttpResponse.Content(Unit)
            }
        }
    }

    fun unregister() {
        // Skips unregistering when register never registered the receiver (onlyBLE) or unregister
        // already ran.
        if (!listening) {
            return
        }
        localBroadcastManager.unregisterReceiver(bindWifiBroadcast)
        listening = false
    }

    suspend fun updatePet(
        pet: PetRecord
    ) {
        // Only forwards to the pet repository to update home Wi-Fi locations. It is independent of
        // the race and BLE flows above.
        petDataRepository.updateHomeWifisLocation(user, pet)
    }
}
