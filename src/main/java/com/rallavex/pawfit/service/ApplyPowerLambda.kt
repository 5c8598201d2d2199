/*
 * Wraps one parsed power response as a (TrackerExtras) -> Unit callback that copies its readings
 * onto a tracker's extras and marks that tracker online.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePowerResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras

/**
 * 更新设备电量、信号和网络类型，并标记为在线
 */
internal class ApplyPowerLambda(private val response: FireBasePowerResponse) : (TrackerExtras) -> Unit {
    override fun invoke(it: TrackerExtras) {
        it.power = response.power
        // A null signal or network leaves the existing field unchanged; a non-null value is
        // converted with toInt() before it is stored.
        response.signal?.let { value ->
            it.signal = value.toInt()
        }
        response.network?.let { value ->
            it.networkType = value.toInt()
        }
        it.isOnline = true
        it.wifiPasswordError = false
    }
}
