/*
 * Keeps the latest time each 2.4 GHz access point was seen, keyed by PhoneWiFi, and serves lists
 * filtered by age. Entries are only added or restamped by updateScanResults and are never aged out
 * of the map. Readers apply the cutoff when they query, and only clearScans empties the map.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.net.wifi.ScanResult
import androidx.compose.runtime.internal.StabilityInferred
import java.util.HashMap

@StabilityInferred(parameters = 0)
class PhoneWifiList {

    companion object{
        const val TAG = "PhoneWifiList"
        /**
         * 65,000 ms cutoff used by getWifiMacs.
         */
        const val wifiExpireMillis: Long = 65 * 1000
    }
    private var lastUpdateTime: Long = 0

    private val scanTimes = HashMap<PhoneWiFi, Long>()


    /**
     * 设置WiFi扫描列表
     * @param scanResultList 扫描结果
     */
     fun updateScanResults(scanResultList: List<ScanResult>) {
        val now = System.currentTimeMillis()
        lastUpdateTime = now

        scanResultList.forEach { result ->
            val tempPhoneWiFi = PhoneWiFi(
                result.SSID,
                result.BSSID ?: "",
                result.capabilities,
                result.frequency,
                result.level
            )
            // 只保留2.4GHz频段的WiFi
             if (tempPhoneWiFi.is24GhzBand()) {
                 // For a MAC already present, HashMap keeps the existing key object and replaces
                 // only the time, so that entry's SSID and level stay as first seen.
                 scanTimes[tempPhoneWiFi] = now
             }
        }



    }

    fun getWifiList(expireInTime:Long): List<PhoneWiFi> {

        val now = System.currentTimeMillis()
        return scanTimes.filter {
            // Example: with expireInTime 65,000, an entry seen 60 s ago is kept and one seen 70 s
            // ago is dropped.
            now - it.value < expireInTime
        }.map {
            it.key
        }

    }

    fun getAllWifis(): List<PhoneWiFi> {

        val now = System.currentTimeMillis()
        // All entries ever stored since the last clearScans, with no age filter.
        return scanTimes.map {
            it.key
        }

    }

    fun getWifiMacs(): Set<String> {

        val now = System.currentTimeMillis()
        return scanTimes.filter {
            now - it.value < wifiExpireMillis
        }.map {
            it.key.getMac()
        }.toSet()

    }


    fun clearScans(){
        lastUpdateTime = 0
        scanTimes.clear()
    }

    fun getLastUpdateTime(): Long {
        return lastUpdateTime
    }

    fun setLastUpdateTime(lastUpdateTime: Long) {
        this.lastUpdateTime = lastUpdateTime
    }



    override fun toString(): String {
        return "PhoneWifiList(phoneWiFiList=$scanTimes)"
    }
}
