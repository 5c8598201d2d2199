/*
 * Drives a tracker's power-save and long-battery modes from a view model. Each setter launches a
 * coroutine that sends the mode change, can wait for a matching device broadcast, and re-queries
 * the current mode when no result comes back. Both setters build the same WaitJob shape: onSend
 * issues the request and onListen resolves on a matching broadcast. Each reports its outcome
 * through tagError or tagSuccess under its own tag strings. The busy flag brackets each attempt
 * for isBusy, while queryPowerMode is a plain one-shot query that answers through a callback.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.broadcast.LongBatteryModeBroadcast
import com.rallavex.pawfit.broadcast.SavingModeBroadcast
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.base.WaitJob
import com.rallavex.pawfit.common.base.join
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class PowerSaveModeViewModel(
    private val trackerDataRepository: TrackDataRepository,
    private val p3TrackerRepository: P3TrackerRepository,
) : TagStatusNoLiveViewModel() {

    companion object {
        const val TAG = "PowerSaveModeViewModel"

        /**
         * These tag names let observers of tagError and tagSuccess tell a power-save result from a
         * long-battery result.
         */
        const val SET_POWER_SAVE_ERROR = "SetPowerSaveError"
        const val SET_POWER_SAVE_SUCCESS = "SetPowerSaveSuccess"

        const val SET_LONG_BATTERY_ERROR = "SetLongBatteryError"
        const val SET_LONG_BATTERY_SUCCESS = "SetLongBatterySuccess"
    }

    /**
     * Resolved once on first access, then reused by later requests in this view model.
     */
    private val user: UserRecord by lazy { getCurrentUserRecord() }


    /**
     * Set at the start of either setter and cleared once its final result is computed.
     */
    private var busy = false

    val isBusy: Boolean
        get() = busy

    /**
     * A Content passes its Boolean with a null error, and an Error passes false plus the
     * throwable, so false alone does not mean the mode is off.
     */
    fun queryPowerMode(tracker: TrackerRecord, callback: (Boolean, Throwable?) -> Unit) {
        viewModelScope.launch {
            val request = trackerDataRepository.queryPowerMode(user, tracker)
                .toSuspendRequestSingle()

            when (request) {
                is HttpResponse.Content -> {
                    callback(request.value, null)
                }

                is HttpResponse.Error -> {
                    callback(false, request.error)
                }
            }
        }

    }

    /**
     * supportP decides both whether WaitJob listens for the broadcast and whether onSend returns
     * the request response directly.
     */
    fun setLongBatteryMode(
        tracker: TrackerRecord,
        powerSave: Boolean,
        supportP: Boolean,
        longBatteryModeBroadcast: LongBatteryModeBroadcast
    ) {
        viewModelScope.launch {
            busy = true
            // Captured before the request so onSend can measure how long the request took.
            val startTime = System.currentTimeMillis()
            val setPowerModeResponse: HttpResponse<Boolean> = (object : WaitJob<HttpResponse<Boolean>>() {
                override val needListen: Boolean = supportP

                override suspend fun onListenRelease() {
                    super.onListenRelease()
                    // Without this, the broadcast would keep the listener set in onListen, which
                    // captures this job's continuation.
                    longBatteryModeBroadcast.setListener(null)
                }

                override suspend fun onListen(): HttpResponse<Boolean> {
                    return suspendCancellableCoroutine { cancellableCoroutine ->
                        val continuation = ContinuationWrapper(cancellableCoroutine)
                        longBatteryModeBroadcast.setListener {
                            // Only a broadcast for this tracker that reports the requested state
                            // resumes. Any other broadcast is ignored, including this tracker
                            // reporting the opposite state.
                            if (it.trackId == tracker.tid && it.isEnable == powerSave) {
                                continuation.resume(HttpResponse.Content(true))
                            }
                        }
                    }
                }

                override suspend fun onSend(): HttpResponse<Boolean>? {
                    val response = suspendRequest {
                        p3TrackerRepository.setLongBatteryLifeMode(user, tracker, powerSave)
                    }
                    // 距离开始不足400ms时补足等待
                    val now = System.currentTimeMillis()
                    // Pads a fast request to about 400ms from the start. A 50ms request gives 350
                    // and delays 350. A 320ms request gives 80, which is under the 100ms
                    // threshold, so there is no delay. Anything over 400ms clamps to 0.
                    val waitTime = (400 - (now - startTime)).coerceAtLeast(0L).coerceAtMost(400L)
                    if (waitTime > 100L) {
                        delay(waitTime)
                    }
                    if (response is HttpResponse.Error) {
                        // 请求出现异常
                        return response
                    }
                    // With supportP the response is returned at once. Otherwise the device gets
                    // one report period to apply the change, and null is returned so the re-query
                    // below decides.
                    if (supportP) {
                        // 支持P指令， 可以提前退出
                        return response
                    } else {
                        // 等待一个上报周期
                        val delayTime = Const.getTrackerPeriod(tracker.trackerExtras.isTR3OrAbove) * 1000L
                        delay(delayTime)
                    }
                    return null
                }
            }).join() ?: when (val response = trackerDataRepository.queryPowerMode(user, tracker)
                .toSuspendRequestSingle()) {
                // 没有结果时，查询设备当前模式并与目标比较
                is HttpResponse.Content -> {
                    AppLog.d(TAG, "enable = $powerSave,  response.value = ${response.value}")
                    // Reached when join yields null. Matching the requested state counts as
                    // success, and a mismatch becomes an MqttTimeOutException error.
                    if (powerSave == response.value) {
                        HttpResponse.Content(true)
                    } else {
                        HttpResponse.Error(MqttTimeOutException())
                    }
                }

                is HttpResponse.Error -> HttpResponse.Error(response.error)
            }
            // Cleared before the result is posted, so an observer reacting to the tag already sees
            // isBusy false.
            busy = false
            if (setPowerModeResponse is HttpResponse.Error) {
                // A Content from any path posts success, whatever its Boolean value.
                tagError.setNoLiveValue(TagThrowable(SET_LONG_BATTERY_ERROR, setPowerModeResponse.error))
            } else if (setPowerModeResponse is HttpResponse.Content) {
                tagSuccess.setNoLiveValue(
                    TagSuccess(SET_LONG_BATTERY_SUCCESS)
                )
            }
        }
    }

    /**
     * Follows the same flow as setLongBatteryMode, but uses trackerDataRepository.setPowerSave as
     * the request, savingModeBroadcast as the listener, and the power-save tag names.
     */
    fun setPowerSaveMode(
        tracker: TrackerRecord,
        powerSave: Boolean,
        supportP: Boolean,
        savingModeBroadcast: SavingModeBroadcast
    ) {
        viewModelScope.launch {
            busy = true
            val startTime = System.currentTimeMillis()
            val setPowerModeResponse: HttpResponse<Boolean> = (object : WaitJob<HttpResponse<Boolean>>() {
                override val needListen: Boolean = supportP

                override suspend fun onListenRelease() {
                    super.onListenRelease()
                    savingModeBroadcast.setListener(null)
                }

                override suspend fun onListen(): HttpResponse<Boolean> {
                    return suspendCancellableCoroutine { cancellableCoroutine ->
                        val continuation = ContinuationWrapper(cancellableCoroutine)
                        savingModeBroadcast.setListener {
                            if (it.trackId == tracker.tid && it.isEnable == powerSave) {
                                // Resumes only for this tracker reporting the requested state.
                                // Other broadcasts leave the coroutine suspended.
                                continuation.resume(HttpResponse.Content(true))
                            }
                        }
                    }
                }

                override suspend fun onSend(): HttpResponse<Boolean>? {

                    // Unlike the long-battery path, this call fetches the user record again
                    // instead of using the lazy user.
                    val response =
                        trackerDataRepository.setPowerSave(getCurrentUserRecord(), tracker, powerSave)
                            .toSuspendRequestSingle()
                    // 距离开始不足400ms时补足等待
                    val now = System.currentTimeMillis()
                    // Uses the same padding rule as the long-battery path: for example, a 150ms
                    // request delays 250ms, and a 350ms request skips the delay.
                    val waitTime = (400 - (now - startTime)).coerceAtLeast(0L).coerceAtMost(400L)
                    if (waitTime > 100L) {
                        delay(waitTime)
                    }
                    if (response is HttpResponse.Error) {
                        // 请求出现异常
                        return response
                    }
                    // With supportP the response is returned directly. Otherwise the code waits
                    // one report period and returns null, which triggers the re-query.
                    if (supportP) {
                        // 支持P指令， 可以提前退出
                        return response
                    } else {
                        // 等待一个上报周期
                        val delayTime = Const.getTrackerPeriod(tracker.trackerExtras.isTR3OrAbove) * 1000L
                        delay(delayTime)
                    }
                    return null
                }
            }).join() ?: when (val response = trackerDataRepository.queryPowerMode(user, tracker)
                .toSuspendRequestSingle()) {
                // 没有结果时，查询设备当前模式并与目标比较
                is HttpResponse.Content -> {
                    AppLog.d(TAG, "enable = $powerSave,  response.value = ${response.value}")
                    // Compares the queried mode with the target. Equal gives Content(true), and
                    // different gives a timeout error.
                    if (powerSave == response.value) {
                        HttpResponse.Content(true)
                    } else {
                        HttpResponse.Error(MqttTimeOutException())
                    }
                }

                is HttpResponse.Error -> HttpResponse.Error(response.error)
            }
            busy = false
            // Errors post SET_POWER_SAVE_ERROR with their cause. Any Content posts
            // SET_POWER_SAVE_SUCCESS regardless of its Boolean.
            if (setPowerModeResponse is HttpResponse.Error) {
                tagError.setNoLiveValue(TagThrowable(SET_POWER_SAVE_ERROR, setPowerModeResponse.error))
            } else if (setPowerModeResponse is HttpResponse.Content) {
                tagSuccess.setNoLiveValue(
                    TagSuccess(SET_POWER_SAVE_SUCCESS)
                )
            }
        }
    }

}
