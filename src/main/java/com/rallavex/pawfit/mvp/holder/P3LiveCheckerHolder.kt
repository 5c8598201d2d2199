/*
 * Sends light, speaker and voice commands to a pet's tracker over BLE, on a coroutine scope that
 * ensureScope creates and stop cancels. Each public request goes through requestTracker. It
 * reports a waiting state in repeated pulses, gets a connected holder from the BLE manager under a
 * tag, waits out any remaining delay, sends the command and passes null or a Throwable to a
 * completion callback. With checkState set, the light and speaker requests snapshot a timer first
 * and drop the command if that timer or the pet's on/off state changes. When they succeed, they
 * write live-check and close-check timers through the track data repository.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.isLight
import com.rallavex.pawfit.ext.isLightWaiting
import com.rallavex.pawfit.ext.isSpeak
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.isVoiceWaiting
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.AudioResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FuncRequestAction
import com.rallavex.pawfit.mvp.model.jsonbean.LightResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.P3AudioRequest
import com.rallavex.pawfit.mvp.model.jsonbean.P3LightRequest
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.ui.holder.FuncActionRecorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class P3LiveCheckerHolder {

    /**
     * Resolved on first use from the application instance, so constructing this holder touches
     * neither the BLE manager nor the repository.
     */
    private val p3BleManager: IP3BleManager by lazy { App.instance.p3BleManager }
    private val trackDataRepository: TrackDataRepository by lazy { App.instance.trackDataRepository }
    private var started = false
    /**
     * Must be set by ensureScope before any request, since reading an unset lateinit property
     * throws; after stop it has to be created again.
     */
    private lateinit var scope: CoroutineScope

    /**
     * updateWaiting receives the waiting pulses, request performs the write on the connected
     * holder, and error gets null on success or the failure; timeout is the minimum time from this
     * call to the write.
     */
    private fun requestTracker(
        user: UserRecord,
        pet: BasePetRecord,
        updateWaiting: (Boolean) -> Unit,
        request: suspend (holder: IP3BleHolder) -> BLEResponse<*>,
        tag: String,
        timeout: Long,
        error: (Throwable?) -> Unit) {
        // Trackers that fail isTR3OrAbove are not contacted: error is called at once on the
        // calling thread with a non-null Throwable, and updateWaiting never runs.
        if (pet.isTR3OrAbove()) {
            AppLog.debug("requestTracker updateWaiting start true")
            updateWaiting(true)
            // Taken before connecting so that connection time counts toward timeout.
            val start = System.currentTimeMillis()
            scope.launch {
                // keeps reporting the waiting state every second until cancelled
                val waitingRunner = launch {
                    try {
                        while (isActive) {
                            AppLog.debug("requestTracker isActive updateWaiting true")
                            updateWaiting(true)
                            delay(1000)
                        }
                    } finally {
                        AppLog.debug("requestTracker finally updateWaiting false")
                        // This finally also runs when stop cancels the whole scope, so the waiting
                        // state is cleared in that case too.
                        updateWaiting(false)
                    }
                }
                try {
                    // Suspends until the manager returns a connected holder or an Error; the same
                    // tag is passed back on release.
                    when (val response = p3BleManager.applyP3BleHolderWithConnected(pet.identity, pet.deviceModel(), tag = tag)) {
                        is BLEResponse.Content -> {
                            // wait only for the part of the timeout not already spent connecting
                            val delayTime = (timeout - (System.currentTimeMillis() - start))
                                .coerceAtLeast(0)
                                .coerceAtMost(timeout)
                            // Example: with timeout 3000 and 1200 ms spent connecting, the wait is
                            // 1800 ms; if connecting took 4000 ms the value clamps to 0 and the
                            // write goes out at once. With the default timeout of 0 there is never
                            // a wait.
                            if (delayTime > 0) {
                                delay(delayTime)
                            }
                            val requestResponse = request.invoke(response.value)
                            when (requestResponse) {
                                is BLEResponse.Content -> {
                                    // Cancelling the runner stops the one-second pulses before the
                                    // result is reported; its finally then reports false.
                                    waitingRunner.cancel()
                                    error.invoke(null)
                                }
                                is BLEResponse.Error -> {
                                    waitingRunner.cancel()
                                    error.invoke(requestResponse.error)
                                }
                            }
                        }
                        is BLEResponse.Error -> {
                            waitingRunner.cancel()
                            error.invoke(response.error)
                        }
                    }
                } finally {
                    // Runs on every path, including a failed connection and scope cancellation;
                    // only pets in long battery life mode skip the release here.
                    if (!pet.isLongBatteryLifeMode) {
                        p3BleManager.releaseP3BleHolder(pet.identity, tag)
                    }
                }
            }
        }else {
            error.invoke(Throwable(""))
        }
    }

    /**
     * Repeated calls do nothing until stop resets started.
     */
    fun ensureScope() {
        if (!started) {
            scope = CoroutineScope(Job().plus(Dispatchers.Default))
            started = true
        }
    }

    /**
     * delayMillSecond becomes requestTracker's timeout; checkState makes the command conditional
     * on the light state still needing the change.
     */
    fun requestLight(user: UserRecord, pet: BasePetRecord, isOpen: Boolean, checkState: Boolean, delayMillSecond: Long = 0, callback: (Throwable?) -> Unit) {
        val action = FuncRequestAction.createNetwork(pet.identity, isOpen, "Light")
        FuncActionRecorder.record(action)
        // Snapshot compared later to detect that another update changed the light timer while this
        // request was pending.
        val beforeRequestTime = pet.lightBeforeRequestTimer
        pet.bleLightWaiting = true
        var isCanceled = false
        // The w value is only logged; this lambda can only clear bleLightWaiting, which otherwise
        // stays true until the completion callback.
        requestTracker(user, pet, { w ->
            val current = pet.isLightWaiting
            val petIsOpen = pet.isLight()
            AppLog.debugWithTag("updateWaiting", "wait = $w, current = $current, pet.isOpen = $petIsOpen, isOpen = ${isOpen}, pet.time = ${pet.lightBeforeRequestTimer} time = $beforeRequestTime, canUpdate = ${!checkState || (beforeRequestTime == pet.lightBeforeRequestTimer && pet.isLight() != isOpen)} ")
            // Example: asking to turn the light on while pet.isLight() is already true, with
            // checkState set, marks the request cancelled on the first pulse.
            if (checkState && (beforeRequestTime != pet.lightBeforeRequestTimer || pet.isLight() == isOpen)) {
                pet.bleLightWaiting =false
                isCanceled = true
            }

        }, { holder ->
            if (checkState && (isCanceled || beforeRequestTime != pet.lightBeforeRequestTimer || pet.isLight() == isOpen)) {
                // Returned without any BLE write, so a stale request ends as an
                // HttpTransmittedException failure.
                BLEResponse.Error<LightResponseValue>(BLEConnectException.HttpTransmittedException)
            }else {
                FuncActionRecorder.record(FuncRequestAction.createNetwork(pet.identity, isOpen, "Light"))
                val request = if (isOpen) {
                    P3LightRequest(mode = 20, brightness = 2, duration = 600)
                } else P3LightRequest(0, 0, 0)
                // The trailing predicate handed to the holder repeats the staleness test: it is
                // true only while the request is not cancelled, the timer is unchanged and the
                // light still differs from isOpen.
                val response = holder.requestLight(request) {
                    !isCanceled && beforeRequestTime == pet.lightBeforeRequestTimer && pet.isLight() != isOpen
                }
                // A null response becomes a BLEWriteNotResponseException error, so requestTracker
                // always receives a BLEResponse.
                response ?: BLEConnectException.BLEWriteNotResponseException.toBLEResponseError<LightResponseValue>()
            }
        }, "TAG_LIGHT_LIVE_CHECK", delayMillSecond, {
            // The local record stores success as it == null, plus a flag that is true for
            // HttpTransmittedException or WriteCheckFailException failures.
            FuncActionRecorder.record(FuncRequestAction.createLocal(pet.identity, isOpen, "Light", it == null, it is BLEConnectException.HttpTransmittedException || it is BLEConnectException.WriteCheckFailException))
            if (it == null) {
                // Turning on stamps the live-check timers with the current time and zeroes the
                // close timer; turning off stamps the close timer and zeroes the live-check
                // timers.
                trackDataRepository.observeTrackerExtras(user, pet) {
                    if (isOpen) {
                        val time = System.currentTimeMillis()
                        pet.lightLiveCheckTimer = time
                        it.bleLightLiveCheckTimer = time
                        it.bleLightCloseCheckTimer = 0
                    }else {
                        val time = System.currentTimeMillis()
                        it.bleLightCloseCheckTimer = time
                        pet.lightLiveCheckTimer = 0
                        it.bleLightLiveCheckTimer = 0
                    }
                }
            }
            // Cleared after every result, including the immediate failure for trackers below TR3.
            pet.bleLightWaiting = false
            callback.invoke(it)

        })
    }

    /**
     * No state check and no delay; the waiting lambda writes its argument straight to
     * isVoiceWaiting.
     */
    fun requestPawfitVoice(user: UserRecord, pet: BasePetRecord, index: Int, callback: (Throwable?) -> Unit) {
        requestTracker(user, pet, {
            pet.isVoiceWaiting = it
        }, { holder ->
            holder.requestAudio(P3AudioRequest(1, P3AudioRequest.audioTypeOf(index), 0),) ?: BLEConnectException.BLEWriteNotResponseException.toBLEResponseError<AudioResponseValue>()
        }, "TAG_SPEAK_LIVE_CHECK", 0, {
            // Success updates only the pet's own timer, not the repository extras.
            if (it == null) {
                pet.voiceLiveCheckTimer = System.currentTimeMillis()
            }
            callback.invoke(it)
        })
    }

    /**
     * Mirrors requestLight for the speaker, using speakerBeforeRequestTimer and isSpeak() in the
     * staleness test.
     */
    fun requestSpeaker(user: UserRecord, pet: BasePetRecord, isOpen: Boolean, checkState: Boolean, delayMillSecond: Long = 0, callback: (Throwable?) -> Unit) {
        val action = FuncRequestAction.createNetwork(pet.identity, isOpen, "Speaker")
        FuncActionRecorder.record(action)
        val beforeRequestTime = pet.speakerBeforeRequestTimer
        pet.bleSpeakerWaiting = true
        var isCanceled = false
        requestTracker(user, pet, {
            // The lambda ignores its argument, so bleSpeakerWaiting is cleared only here on
            // staleness or in the completion callback.
            if (checkState && (beforeRequestTime != pet.speakerBeforeRequestTimer || pet.isSpeak() == isOpen)) {
                pet.bleSpeakerWaiting = false
                isCanceled = true
            }

        }, { holder ->
            if (checkState && (isCanceled || beforeRequestTime != pet.speakerBeforeRequestTimer || pet.isSpeak() == isOpen)) {
                BLEResponse.Error<AudioResponseValue>(BLEConnectException.HttpTransmittedException)
            }else {
                val request = if (isOpen) {
                    P3AudioRequest(1, 3, 600)
                } else {
                    P3AudioRequest(0, 0, 0)
                }
                // Same predicate and null mapping as the light request; the tag below is the same
                // one requestPawfitVoice uses.
                holder.requestAudio(request) {
                    !isCanceled && beforeRequestTime == pet.speakerBeforeRequestTimer && pet.isSpeak() != isOpen
                } ?: BLEConnectException.BLEWriteNotResponseException.toBLEResponseError<AudioResponseValue>()
            }

        }, "TAG_SPEAK_LIVE_CHECK", delayMillSecond, {
            // Here the flag is set only for HttpTransmittedException, not WriteCheckFailException.
            FuncActionRecorder.record(FuncRequestAction.createLocal(pet.identity, isOpen, "Speaker", it == null, it is BLEConnectException.HttpTransmittedException))
            if (it == null) {
                // Same timer bookkeeping as the light path, on the speaker live-check and
                // close-check timers.
                trackDataRepository.observeTrackerExtras(user, pet) {
                    if (isOpen) {
                        val time = System.currentTimeMillis()
                        it.bleSpeakerLiveCheckTimer = time
                        pet.speakerLiveCheckTimer = time
                        it.bleSpeakerCloseCheckTimer = 0
                    }else {
                        val time = System.currentTimeMillis()
                        it.bleSpeakerCloseCheckTimer = time
                        it.bleSpeakerLiveCheckTimer = 0
                        pet.speakerLiveCheckTimer = 0
                    }
                }
            }
            pet.bleSpeakerWaiting = false
            callback.invoke(it)
        })
    }

    /**
     * Cancelling the scope ends any pending requests without calling their completion callbacks,
     * though their finally blocks still run.
     */
    fun stop() {
        if (started) {
            scope.cancel()
            started = false
        }
    }
}
