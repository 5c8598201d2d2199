/*
 * Builds one combined Wi-Fi list without waiting on the network. loadWifis reads the phone's
 * cached scan results and drops any whose SSID the tracker already reported. It then appends the
 * rest after the tracker's own entries, posts the list and then a success tag. isGpsAllowed is a
 * separate check that loadWifis never consults.
 */
package com.rallavex.pawfit.mvp.viewmodel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.PhoneWifiList
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel

/**
 * The Wi-Fi list shown when the phone helps the tracker: the networks the tracker reported, then
 * the 2.4 GHz networks only the phone has seen recently. The phone's scan results need location
 * permission and location turned on ([isGpsAllowed]).
 */
class PhoneListWifiViewModel(
    private val app: App
) : TagStatusNoLiveViewModel() {

    companion object {
        const val QUERY_PHONE_WIFI_SUCCESS = "QueryPhoneWifiSuccess"
    }

    val wifiListLiveData = NoLiveData<List<P3WifiData>>()

    val isGpsAllowed: Boolean
        get() {
            // True only when fine location is granted and either the GPS or the network provider
            // is on. A missing LocationManager counts as off, because the null-safe calls are
            // compared to true.
            val granted = ContextCompat.checkSelfPermission(
                app, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            val enabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true ||
                    locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true
            return granted && enabled
        }

    fun loadWifis(trackerWifis: List<P3WifiData>) {
        // Only phone entries within wifiExpireMillis are taken. For example, if the tracker
        // reports A and B and the phone saw B and C, the list is A, B, C, with B kept as the
        // tracker's entry.
        val phoneWifis = app.phoneWifiList.getWifiList(PhoneWifiList.wifiExpireMillis)
            .map { P3WifiData.fromPhoneWifi(it) }
            .filter { phone -> trackerWifis.none { it.equalsSsid(phone) } }
        // Tracker entries keep their order and come first. The list is empty when neither side has
        // any.
        wifiListLiveData.setNoLiveValue(trackerWifis + phoneWifis)
        tagSuccess.setNoLiveValue(TagSuccess(QUERY_PHONE_WIFI_SUCCESS))
    }
}
