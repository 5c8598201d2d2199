/*
 * Pairs a Wi-Fi record with a notification time. Equality combines wifiData's MAC-only equality
 * with notifyTime, so the same access point at two different times compares unequal.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.interfaces.Jsonable

data class P3WifiUpdateInfo(
    val wifiData: P3WifiData,
    val notifyTime: Long
): Jsonable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is P3WifiUpdateInfo) return false

        if (wifiData != other.wifiData) return false
        return notifyTime == other.notifyTime
    }

    override fun hashCode(): Int {
        var result = wifiData.hashCode()
        result = 31 * result + notifyTime.hashCode()
        return result
    }
}
