/*
 * Updates a safety zone for the current user. update can filter the given Wi-Fi networks with
 * isInZone, then sends the changed values and the kept networks to SafeZoneDataRepository. After
 * that it passes the full network list to CheckWiFiNeedUpdateUtils and posts the tag result.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.util.SafetyZoneWifiOutsizeChecker
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.ui.holder.CheckWiFiNeedUpdateUtils
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Saves the changed fields and the Wi-Fi networks of a safety zone. With isFilter, networks
 * located outside the zone are left out of the zone (as NeoSafetyZoneAddViewModel does when
 * adding).
 */
class NeoSafetyZoneUpdateViewModel(
    private val safeZoneDataRepository: SafeZoneDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val TAG_UPDATE_SUCCESS = "SuccessUpdateSafetyZone"
        const val TAG_UPDATE_ERROR = "ErrorUpdateSafetyZone"
    }

    fun update(zone: SafeZoneRecord, values: Map<String, Any?>, wifis: List<WifiInfo>, isFilter: Boolean) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // Filtering runs inside the coroutine. When isFilter is false, every network is sent
            // as given.
            val validWifis = if (isFilter) wifis.filter { isInZone(zone, it) } else wifis
            // The repository receives its own HashMap copy of values rather than the caller's map.
            val result = safeZoneDataRepository.updateSafeZone(user, zone, HashMap(values), validWifis)
                .toSuspendRequestSingle()
            // checkAndUpdate receives the unfiltered list and runs whatever the update's result
            // was, before the tag is posted.
            CheckWiFiNeedUpdateUtils.checkAndUpdate(user, wifis)
            when (result) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(TAG_UPDATE_ERROR, result.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(TAG_UPDATE_SUCCESS))
            }
        }
    }

    /**
     * 1: polygon zone, 0: circle zone; a network without a location, or a zone of any other shape,
     * keeps no network.
     */
    private fun isInZone(zone: SafeZoneRecord, wifi: WifiInfo): Boolean {
        val latLng = wifi.latLng ?: return false
        return when (zone.shape) {
            1 -> {
                // A polygon zone without vertices keeps no network.
                val vertices = zone.vertices?.vertices ?: return false
                SafetyZoneWifiOutsizeChecker.isInPolygon(latLng, vertices)
            }
            // The circle is centred on the zone's latitude and longitude, and its radius is passed
            // to isInCircle divided by 1000.
            0 -> SafetyZoneWifiOutsizeChecker.isInCircle(
                latLng, ILatLng(zone.latitude, zone.longitude), zone.radius / 1000
            )
            else -> false
        }
    }
}
