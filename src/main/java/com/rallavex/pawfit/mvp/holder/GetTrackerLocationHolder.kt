/*
 * Picks one location for a pet's tracker and tags it with its source, trying sources in a fixed
 * order inside requestLocation. A live or scanned BLE link to the tracker makes the app's last
 * device location count as SOURCE_BLE. This applies only when that location is valid, BLE is
 * supported and the tracker extras say it is open. Otherwise an online tracker can be asked once
 * through onceLocationHolder, then the pet's cached position is used, then the app's last device
 * location. cancel or release should follow a request to unregister the once-location holder.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.currentLatLng
import com.rallavex.pawfit.ext.deviceName
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.holder.OnceLocationRequestHolder

class GetTrackerLocationHolder(
    private val app: App,
    private val user: UserRecord,
    private val pet: PetRecord
) {

    companion object {
        // Source of the location returned by requestLocation
        const val SOURCE_USER:Int = 0
        const val SOURCE_CACHE:Int = 1
        const val SOURCE_MQTT:Int = 2
        const val SOURCE_BLE:Int = 3
        const val TAG = "GetTrackerLocationHolder"
    }

    private val onceLocationHolder = OnceLocationRequestHolder(app, user, pet.tid)

    /**
     * Fetched only on first use, so a request that never reaches the BLE checks never touches
     * app.p3BleManager.
     */
    private val p3BleManagerLazy = lazy { app.p3BleManager }

    private val p3BleManager: IP3BleManager
        get() = p3BleManagerLazy.value

    fun cancel() {
        onceLocationHolder.unregister()
    }

    /**
     * With checkOnline false the online request is skipped entirely, so the result comes from BLE,
     * the cache or the app's last device location.
     */
    suspend fun requestLocation(checkOnline: Boolean = false): HttpResponse<Pair<ILatLng,Int>> {
        val deviceLocation = app.lastDeviceLocation
        val holder = app.scanBluetoothHolder
        if (deviceLocation != null && deviceLocation.isValid() && CheckBleHolder.isSupported()) {
            if (pet.trackerExtras?.isOpen == true) {
                if (p3BleManager.isConnected(pet.identity)) {
                    AppLog.debugWithTag(TAG,"use ble connected device location")
                    return HttpResponse.Content(Pair(deviceLocation.latLng, SOURCE_BLE))
                }
                // Scans for the tracker by its device name with a 14000 limit; deviceName() must
                // be non-null here, since !! throws otherwise. A hit still returns
                // app.lastDeviceLocation, not a position read from the tracker.
                val result = holder.scanDeviceByName(pet.deviceName()!!,14000)
                if (result != null) {
                    AppLog.debugWithTag(TAG,"use ble scan device location")
                    return HttpResponse.Content(Pair(deviceLocation.latLng, SOURCE_BLE))
                }
            }
        }
        val response = if (checkOnline && pet.trackerExtras?.isOnline == true){
            // Registered before each request; cancel or release must unregister it afterwards.
            onceLocationHolder.register()
            onceLocationHolder.request()
        }else {
            // A 400 error built here routes the unchecked or offline case into the same fallback
            // branch as a failed online request.
            HttpResponse.Error(JsonResponse.createErrorResp<Unit>(400).error)
        }
        AppLog.debug("onceLocationRequestHolder $response")
        if (response is HttpResponse.Error) {
            val cache = pet.currentLatLng()
            if (cache == null) {
                val user = app.lastDeviceLocation
                val use = user?.latLng
                if (use != null) {
                    AppLog.debugWithTag(TAG,"no cache use user location")
                    return HttpResponse.Content(Pair(use, SOURCE_USER))
                }
                AppLog.debugWithTag(TAG,"no location")
                // The error is either the failed request's own or the 400 built above.
                return HttpResponse.Error(response.error)
            }
            AppLog.debugWithTag(TAG,"use cache location")
            return HttpResponse.Content(Pair(cache, SOURCE_CACHE))
        }
        response as HttpResponse.Content
        AppLog.debugWithTag(TAG,"use mqtt location")
        return HttpResponse.Content(Pair(response.value, SOURCE_MQTT))
    }

    fun release() {
        onceLocationHolder.unregister()
    }

}
