/*
 * Holds the latest accepted device location and the distance moved since the previous accepted
 * fix. updateLocation filters each incoming fix against app.lastDeviceLocation and stores accepted
 * fixes there and in recordRepository. It measures distance only from a recent lastLocation. The
 * getters fall back through this object's fix, the app's fix and the repository's stored point.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.imap.distance
import com.rallavex.pawfit.App
import com.rallavex.imap.DeviceLocation
import kotlin.math.max

object AppLocationHolder {
    const val TAG = "AppLocationHolder"
    private val app: App
        get() = App.instance
    /**
     * Used as an accuracy threshold in metres: a fix more accurate than this is always accepted.
     */
    const val MIN_DISTANCE_M = 20f
    var lastLocation :DeviceLocation? = null
        private set
    var pendingDistance : Double? = null
        private set
    var lastDistance : Double? = null
        private set
    val currentLocation: DeviceLocation?
        get() = app.lastDeviceLocation
    val currentLatLng: ILatLng?
        get() = currentLocation?.latLng ?: app.recordRepository.lastLocation
    /**
     * Unlike currentLatLng, this prefers this object's last valid fix over the app's, which may be
     * a newer fix with invalid coordinates.
     */
    val bestLatLng : ILatLng?
        get() = lastLocation?.latLng ?: currentLocation?.latLng ?: app.recordRepository.lastLocation
    val locationAndDistance : LocationAndDistance
        get() = LocationAndDistance(lastLocation, lastDistance)

    fun updateLocation(current : DeviceLocation?){
        val appLastLocation = app.lastDeviceLocation
        // The filter applies only when both fixes exist; a first fix or a null passes through, and
        // a null clears app.lastDeviceLocation. Example: previous accuracy 10 m, new fix 35 m
        // taken 5 s later is rejected, but the same fix 25 s later is accepted.
        if (current != null && appLastLocation != null){
            // 距上次定位不超过 20 秒且精度变差时忽略本次定位
            val isAvailable = (current.time - appLastLocation.time > 20 * 1000L
                    ||  current.accuracy <= appLastLocation.accuracy
                    ||  current.accuracy < MIN_DISTANCE_M
                    ||  current.accuracy < MIN_DISTANCE_M
                    )
            AppLog.infoWithTag(TAG, "\n" +
                    "appLastLocation = $appLastLocation\n" +
                    "current = $current\n" +
                    "isAvailable = $isAvailable(${current.accuracy}m<=${max(appLastLocation.accuracy, MIN_DISTANCE_M)}m || ${current.time - appLastLocation.time}ms > ${20 * 1000}ms)"
            )
            if (!isAvailable) return
        }
        app.lastDeviceLocation = current

        // Cleared first so that, without a recent previous fix, lastDistance becomes null rather
        // than a jump measured across a long gap.
        pendingDistance = null
        if (current != null && current.latLng.isValid()) {
            app.recordRepository.lastLocation = current.latLng
            val last = lastLocation
            if (last != null && last.isRecent()){
                pendingDistance = last.latLng.distance(current.latLng)
            }
            lastDistance = pendingDistance
            lastLocation = current
        }
    }

    data class LocationAndDistance(
        val location : DeviceLocation?,
        val distance : Double?
    )
}
