/*
 * Turns a pet tracker's network-outage alert on or off over Bluetooth or through the server, then
 * posts the result through tagSuccess or tagError. switchDisconnectionRescue launches one
 * coroutine that calls requestByBle and requestByNetwork in an order set by useBleFirst, falling
 * back from one to the other. Each path returns HttpResponse<Boolean>, where Content(true) means
 * the change took effect. On success the tracker record's networkOutageAlert field is set to the
 * requested value.
 */
package com.rallavex.pawfit.mvp.viewmodel

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.broadcast.DisconnectionRescueBroadcast
import com.rallavex.pawfit.common.base.WaitJob
import com.rallavex.pawfit.common.base.join
import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.isPetDeviceReachable
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.EmptyException
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * ViewModel that runs the alert toggle in viewModelScope, so work still in progress is cancelled
 * when the ViewModel is cleared.
 */
@StabilityInferred(parameters = 0)
class DisconnectionRescueViewModel(
    private val p3TrackerRepository: P3TrackerRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        /**
         * Used as the log tag and as the WaitJob name.
         */
        const val TAG = "DisconnectionRescueViewModel"
        /**
         * Tag on the TagSuccess posted whenever either path succeeds.
         */
        const val SWITCH_SUCCESS_TAG = "SwitchDisconnectionRescueSuccess"
        /**
         * Tag on every TagThrowable posted when the switch fails.
         */
        const val SWITCH_ERROR_TAG = "SwitchDisconnectionRescueError"
    }

    private val p3BleManager by lazy {
        App.instance.p3BleManager
    }

    private val scanBluetoothHolder by lazy {
        App.instance.scanBluetoothHolder
    }

    /**
     * Read once, on first use; later changes to the current user are not seen by this instance.
     */
    private val user by lazy {
        AppUser.currentUser()
    }

    /**
     * Connects over Bluetooth, writes the setting to the device, then saves it to the server.
     * Returns Content(true) only when both steps succeed, Content(false) when the device reports
     * failure, and Error for connection, send or save failures.
     */
    private suspend fun requestByBle(
        pet: PetRecord,
        tracker: TrackerRecord,
        open: Boolean
    ): HttpResponse<Boolean> {
        val identity = pet.identity
        val response = p3BleManager.applyP3BleHolderWithConnected(
            identity = identity,
            model = pet.deviceModel(),
            tag = "TAG_DISCONNECTION_RESCUE"
        )
        // A null connection result has no error of its own, so a generic send-request error is
        // created.
        val holder = when (response) {
            is BLEResponse.Content -> {
                AppLog.debugWithTag("SetWifiListHolder", "connectWithTimeOut success")
                response.value
            }

            is BLEResponse.Error -> {
                return HttpResponse.Error(response.error)
            }

            null -> {
                return HttpResponse.Error(RuntimeException(R.string.error_send_request.getString2()))
            }
        }
        val httpResponse = when (val response = holder.setDisconnectionRescue(open)) {
            is BLEResponse.Content -> response.value
            is BLEResponse.Error -> {
                return HttpResponse.Error(response.error)
            }
            null -> {
                return HttpResponse.Error(RuntimeException(R.string.error_send_request.getString2()))
            }
        }
        // A device rejection is returned as Content(false), not Error, so the caller has no
        // throwable and uses EmptyException.
        if (!httpResponse.success) {
            return HttpResponse.Content(false)
        }
        val saveResponse = suspendRequest {
            p3TrackerRepository.updateNetworkoutageAlert(
                user,
                pet,
                tracker,
                open
            )
        }
        // The result of the revert call is ignored; the save error is returned even if the revert
        // also fails.
        return when (saveResponse) {
            is HttpResponse.Error -> {
                // Saving failed, so revert the setting on the device
                holder.setDisconnectionRescue(!open)
                return HttpResponse.Error(saveResponse.error)
            }

            is HttpResponse.Content -> {
                return HttpResponse.Content(true)
            }
        }

    }

    /**
     * Sends the change to the server inside a WaitJob. When ignoreMqtt is false it waits for a
     * broadcast confirming the change for this tracker. A null result from join becomes
     * MqttTimeOutException.
     */
    private suspend fun requestByNetwork(
        pet: PetRecord,
        tracker: TrackerRecord,
        open: Boolean,
        ignoreMqtt: Boolean,
        disconnectionRescueBroadcast: DisconnectionRescueBroadcast
    ): HttpResponse<Boolean> {
        val job = object : WaitJob<HttpResponse<Boolean>>() {
            // Fixed when the job is created: true only when no broadcast confirmation is awaited.
            override val isCompleted: Boolean = ignoreMqtt

            override val name: String = TAG

            override suspend fun onListen(): HttpResponse<Boolean> {
                return if (ignoreMqtt) {
                    return HttpResponse.Content(true)
                } else suspendCancellableCoroutine<Boolean> {
                    val waitResult = ContinuationWrapper(it)
                    disconnectionRescueBroadcast.setResponseListener { b ->
                        AppLog.debugWithTag(TAG, "onP3DisconnectionRescueResponseListener $b")
                        // Broadcasts for other trackers are ignored, so only a reply whose trackId
                        // matches this tracker's tid ends the wait.
                        if (b.trackId == tracker.tid) {
                            waitResult.resumeWith(Result.success(b.success))
                        }
                    }
                }.run {
                    HttpResponse.Content(this)
                }
            }

            override suspend fun onListenRelease() {
                super.onListenRelease()
                // Removes the listener so the broadcast no longer holds this job's continuation
                // once listening ends.
                disconnectionRescueBroadcast.setResponseListener(null)
            }

            override suspend fun onSend(): HttpResponse<Boolean>? {
                val startTime = System.currentTimeMillis()
                val response = suspendRequest {
                    p3TrackerRepository.setNetworkoutageAlert(
                        user,
                        pet,
                        tracker,
                        open
                    )
                }
                when (response) {
                    is HttpResponse.Error -> {
                        return HttpResponse.Error(response.error)
                    }

                    is HttpResponse.Content -> {
                        if (!ignoreMqtt) {
                            // The result arrives through the listener; null means it timed out
                            delay(45000)
                            return null
                        }
                        // Keep the request taking at least about 400 ms in total
                        var waitTs = 400L - (System.currentTimeMillis() - startTime)
                        waitTs = waitTs.coerceAtLeast(0)
                        waitTs = waitTs.coerceAtMost(400L)
                        if (waitTs > 100) {
                            delay(waitTs)
                        }
                        return HttpResponse.Content(true)
                    }
                }
            }
        }
        return (job).join() ?: HttpResponse.Error(MqttTimeOutException())
    }

    /**
     * If useBleFirst is set and the network, Bluetooth and device are all available, Bluetooth is
     * tried first and the server is the fallback. Otherwise the server is tried first, and
     * Bluetooth is tried afterwards only if useBleFirst is false and all three checks pass.
     */
    fun switchDisconnectionRescue(
        pet: PetRecord,
        tracker: TrackerRecord,
        open: Boolean,
        useBleFirst: Boolean,
        ignoreMqtt: Boolean,
        disconnectionRescueBroadcast: DisconnectionRescueBroadcast
    ) {
        viewModelScope.launch {
            val error: Throwable
            if (useBleFirst
                && NetworkUtil.isNetworkAvailable()
                && CheckBleHolder.isBleReady()
                && pet.isPetDeviceReachable()
            ) {
                val bleResponse = requestByBle(pet, tracker, open)
                if (bleResponse is HttpResponse.Content && bleResponse.value) {
                    tracker.networkOutageAlert = open
                    tagSuccess.setNoLiveValue(TagSuccess(SWITCH_SUCCESS_TAG))
                    return@launch
                }
                // Kept as the fallback error in case the server path also fails without an error
                // of its own.
                error = (bleResponse as? HttpResponse.Error)?.error ?: EmptyException()
            } else {
                error = EmptyException()
            }
            val mqttResponse = requestByNetwork(pet, tracker, open, ignoreMqtt, disconnectionRescueBroadcast)
            if (mqttResponse is HttpResponse.Content && mqttResponse.value) {
                tracker.networkOutageAlert = open
                tagSuccess.setNoLiveValue(TagSuccess(SWITCH_SUCCESS_TAG))
                return@launch
            }
            // A server error takes precedence; otherwise the earlier Bluetooth error, or
            // EmptyException, is reported.
            val error1 = (mqttResponse as? HttpResponse.Error)?.error ?: error

            // Ends with an error when Bluetooth cannot be used, or when it was already tried
            // first. For example, if useBleFirst is true and both paths fail, no second Bluetooth
            // attempt is made.
            if (!NetworkUtil.isNetworkAvailable()
                || !CheckBleHolder.isBleReady()
                || !pet.isPetDeviceReachable()
                || useBleFirst) {
                tagError.setNoLiveValue(TagThrowable(SWITCH_ERROR_TAG, error1))
                return@launch
            }

            val bleResponse = requestByBle(pet, tracker, open)
            when (bleResponse) {
                is HttpResponse.Content -> {
                    if (bleResponse.value) {
                        tracker.networkOutageAlert = open
                        tagSuccess.setNoLiveValue(TagSuccess(SWITCH_SUCCESS_TAG))
                    } else {
                        // The device rejected the change, so there is no throwable to report.
                        tagError.setNoLiveValue(TagThrowable(SWITCH_ERROR_TAG, EmptyException()))
                    }
                }
                is HttpResponse.Error -> {
                    tagError.setNoLiveValue(TagThrowable(SWITCH_ERROR_TAG, bleResponse.error))
                }
            }
        }
    }
}
