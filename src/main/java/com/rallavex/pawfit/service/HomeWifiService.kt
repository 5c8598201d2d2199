package com.rallavex.pawfit.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.isWifiAvailable
import com.rallavex.pawfit.ext.startServiceSafely
import com.rallavex.imap.DeviceLocation
import com.rallavex.imap.LocationResult
import com.rallavex.pawfit.mvp.model.jsonbean.SsidLocation
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocations
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.orhanobut.logger.Logger

/**
 * 记录的wifi位置逻辑
 *
 * - 1.宠物的家居wifi与当前已知的ssid匹配时，记录当前位置到缓存，并用intent启动家居wifi服务
 * - 2.家居wifi服务启动逻辑：取出所有已记录的位置，写入对应ssid的位置记录并保存
 */
@StabilityInferred(parameters = 0)
class HomeWifiService : IntentService("HomeWifiService") {

    override fun onCreate() {
        super.onCreate()
        Logger.t(SERVICE_NAME).e("onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.t(SERVICE_NAME).e("onDestroy")
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Draining empties the app's
     * buffer, so entries added after this call wait for the next start.
     */
    override fun onHandleIntent(intent: Intent?) {
        val locations = App.instance.drainSsidLocations()
        locations.forEach {
            // Each entry is added and saved on its own, so an ssid appearing twice is loaded and
            // saved twice.
            val ssidLocations = WifiLocations.getInstance(it.ssid)
            ssidLocations.addLocation(it.location)
            ssidLocations.save()
        }
    }

    companion object {
        const val SERVICE_NAME = "HomeWifiService"
        const val SSID_LOCATIONS_KEY = "SsidLocations"

        @JvmStatic
        fun handle(context: Context, user: UserRecord, deviceLocation: DeviceLocation) {
            // Returns without recording anything if no App is available, Wi-Fi is off, app.wifiMacs
            // is null or empty, or the location is invalid.
            val app = getApp()?:return
            if (!app.isWifiAvailable) {
                return
            }
            val ssids = app.wifiMacs
            if (ssids.isNullOrEmpty()) {
                return
            }
            if (!deviceLocation.isRecent()) {
                return
            }
            // Locations with accuracy above 100 are never buffered.
            if (deviceLocation.accuracy >100) {
                return
            }
            val currentLocationMatch = mutableListOf<SsidLocation>()
            // The mac values of all pets' Wi-Fi entries are matched against app.wifiMacs. toSet drops
            // blanks and duplicates, so two pets sharing network X give one SsidLocation for X.
            user.pets
                .asSequence()
                .map { it.allWifis().map{ info -> info.mac} }
                .flatten()
                .filter { !it.isNullOrBlank() }
                .toSet().forEach {
                    if (ssids.contains(it)) {
                        currentLocationMatch.add(SsidLocation(it, deviceLocation))
                    }
                }
            // The service is started only when something was buffered for it to drain.
            if (currentLocationMatch.isNotEmpty()) {
                app.addSsidLocations(currentLocationMatch)
                context.startServiceSafely(createIntent(context))
            }

        }

        /**
         * Records the phone's location for the signed-in user's home Wi-Fi networks in sight;
         * nothing is recorded while nobody is signed in.
         */
        @JvmStatic
        fun reportLocation(location: DeviceLocation) {
            val user = AppUser.currentUser() ?: return
            handle(getAppContext(), user, location)
        }

        @JvmStatic
        fun handleLocationResult(result: LocationResult?) {
            result?.location?.let { reportLocation(it) }
        }


        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context.applicationContext, HomeWifiService::class.java)
        }
    }
}
