/*
 * Turns a P3 tracker's remote-shutdown option on or off, and shuts the tracker down. Both send a
 * server request through waitForAnswer and then wait for a tracker broadcast filtered by tracker
 * id. That broadcast is turned into HttpResponse.Content(true/false). If no broadcast arrives in
 * time, the result is an MqttTimeOutException. Shutdown can also go over Bluetooth, either first
 * (useBleFirst) or as a fallback once requestBle returns true. Results go to two shared events
 * whose tags name the operation.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.RemoteShutdownBroadcast
import com.rallavex.pawfit.broadcast.SwitchRemoteShutdownBroadcast
import com.rallavex.pawfit.common.base.WaitJob
import com.rallavex.pawfit.common.base.join
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The remote-shutdown option of a P3 tracker (whether the app may switch the tracker off) and the
 * remote shutdown itself. Both go through the server and wait for the tracker's answer, which
 * arrives as a broadcast; the shutdown falls back to Bluetooth when the user allows it. The same
 * pattern as DisconnectionRescueViewModel.
 */
class P3ShutdownOptionViewModel(
    private val p3TrackerRepository: P3TrackerRepository
) : ViewModel() {

    val successEvent = NoLiveData<TagSuccess>()
    val errorEvent = NoLiveData<TagThrowable>()

    companion object {
        const val TAG = "P3ShutdownOptionViewModel"
        const val SWITCH_SUCCESS_TAG = "SwitchShutdownOptionSuccess"
        const val SWITCH_ERROR_TAG = "SwitchShutdownOptionError"
        const val SHUTDOWN_SUCCESS_TAG = "RemoteShutdownSuccess"
        const val SHUTDOWN_ERROR_TAG = "RemoteShutdownError"
        // The time onSend waits after the server accepted the request. An answer that has not come
        // by then is reported as a timeout.
        private const val ANSWER_TIMEOUT_MS = 45000L
    }

    /**
     * With ignoreMqtt the server's acceptance is taken as the result.
     */
    fun setShutdownOption(
        pet: PetRecord,
        tracker: TrackerRecord,
        enable: Boolean,
        ignoreMqtt: Boolean,
        broadcast: SwitchRemoteShutdownBroadcast
    ) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = waitForAnswer(
                ignoreMqtt,
                { listener -> broadcast.setListener(listener?.let { l -> { b -> if (b.trackId == tracker.tid) l(b.isEnable == enable) } }) },
                { suspendRequest { p3TrackerRepository.setRemoteShutdown(user, pet, tracker, enable) } }
            )
            // Content(false) means the tracker answered with a state other than the one requested.
            // errorOrRefused turns that into the generic send-request error.
            if (response is HttpResponse.Content && response.value) {
                // The local tracker record changes only after a confirmed success, so a refused
                // switch or a timeout leaves it as it was.
                tracker.remoteShutdown = enable
                successEvent.setNoLiveValue(TagSuccess(SWITCH_SUCCESS_TAG))
            } else {
                errorEvent.setNoLiveValue(TagThrowable(SWITCH_ERROR_TAG, response.errorOrRefused()))
            }
        }
    }

    /**
     * Switches the tracker off. When the server path fails, requestBle asks the user to turn
     * Bluetooth on; if it answers true the tracker is switched off over Bluetooth.
     */
    fun checkTrackerStatus(
        pet: PetRecord,
        tracker: TrackerRecord,
        useBleFirst: Boolean,
        ignoreMqtt: Boolean,
        broadcast: RemoteShutdownBroadcast,
        requestBle: suspend () -> Boolean
    ) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // When Bluetooth is tried first and fails, the server path still runs. The Bluetooth
            // fallback below is then skipped because Bluetooth was already tried.
            if (useBleFirst && shutdownByBle(pet)) {
                successEvent.setNoLiveValue(TagSuccess(SHUTDOWN_SUCCESS_TAG))
                return@launch
            }
            val response = waitForAnswer(
                ignoreMqtt,
                { listener -> broadcast.setListener(listener?.let { l -> { b -> if (b.trackId == tracker.tid) l(b.success) } }) },
                { suspendRequest { p3TrackerRepository.remoteShutdown(user, tracker) } }
            )
            if (response is HttpResponse.Content && response.value) {
                successEvent.setNoLiveValue(TagSuccess(SHUTDOWN_SUCCESS_TAG))
                return@launch
            }
            // requestBle is called only when the server path failed and Bluetooth was not tried
            // first. If it returns false, shutdownByBle is not called, because of short-circuit
            // evaluation.
            if (!useBleFirst && requestBle() && shutdownByBle(pet)) {
                successEvent.setNoLiveValue(TagSuccess(SHUTDOWN_SUCCESS_TAG))
                return@launch
            }
            // The error reported is the one from the server path, even when a Bluetooth attempt
            // also failed.
            errorEvent.setNoLiveValue(TagThrowable(SHUTDOWN_ERROR_TAG, response.errorOrRefused()))
        }
    }

    /**
     * An Error keeps its own throwable. Any other response, which in practice is Content(false),
     * becomes the generic send-request error.
     */
    private fun HttpResponse<Boolean>.errorOrRefused(): Throwable =
        (this as? HttpResponse.Error)?.error ?: RuntimeException(R.string.error_send_request.getString2())

    private suspend fun shutdownByBle(pet: PetRecord): Boolean {
        // A connection Error or null result is treated as false, and its error is dropped.
        val holder = (App.instance.p3BleManager
            .applyP3BleHolderWithConnected(pet.identity, pet.deviceModel(), tag = "TAG_REMOTE_SHUTDOWN")
                as? BLEResponse.Content)?.value ?: return false
        return holder.shutdownRemote() is BLEResponse.Content
    }

    /**
     * Sends the request, then waits up to 45 s for the tracker's answer; no answer is an MQTT
     * timeout.
     */
    private suspend fun waitForAnswer(
        ignoreMqtt: Boolean,
        listen: ((((Boolean) -> Unit))?) -> Unit,
        send: suspend () -> HttpResponse<Unit>
    ): HttpResponse<Boolean> {
        val job = object : WaitJob<HttpResponse<Boolean>>() {
            override val isCompleted: Boolean = ignoreMqtt

            override val name: String = TAG

            override suspend fun onListen(): HttpResponse<Boolean> {
                return if (ignoreMqtt) {
                    HttpResponse.Content(true)
                } else suspendCancellableCoroutine<Boolean> {
                    val waitResult = ContinuationWrapper(it)
                    listen { success -> waitResult.resumeWith(Result.success(success)) }
                }.run {
                    HttpResponse.Content(this)
                }
            }

            override suspend fun onListenRelease() {
                super.onListenRelease()
                // The broadcast listener is cleared on release, so a later broadcast no longer
                // reaches this wait.
                listen(null)
            }

            override suspend fun onSend(): HttpResponse<Boolean>? {
                return when (val response = send()) {
                    is HttpResponse.Error -> HttpResponse.Error(response.error)
                    is HttpResponse.Content -> {
                        // With ignoreMqtt, the server accepting the request is the result, and
                        // nothing waits for the broadcast.
                        if (ignoreMqtt) return HttpResponse.Content(true)
                        delay(ANSWER_TIMEOUT_MS)
                        // Returning null after the full delay stands for no answer. A send Error
                        // is passed on as an Error.
                        null
                    }
                }
            }
        }
        // A null from join is the no-answer case, and it becomes an MqttTimeOutException.
        return (job).join() ?: HttpResponse.Error(MqttTimeOutException())
    }
}
