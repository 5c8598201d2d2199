/*
 * Wraps one parsed count response as a (TrackerExtras) -> Unit callback, so a caller can apply the
 * count to a tracker's extras when it updates them.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseCountResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras

/**
 * 更新设备计数并清除WiFi密码错误标记
 */
internal class ApplyCountLambda(private val response: FireBaseCountResponse) : (TrackerExtras) -> Unit {
    override fun invoke(extras: TrackerExtras) {
        extras.realCount = response.count
        extras.wifiPasswordError = false
    }
}
