/*
 * Creates a safety zone for the current user, optionally first dropping Wi-Fi entries whose
 * location lies outside the zone. The filter tests each located Wi-Fi against a polygon (shape 1)
 * or a circle (shape 0). Only the filtered list goes to the repository, whose call is awaited as a
 * suspend request. After it returns, the full, unfiltered Wi-Fi list is passed to the Wi-Fi update
 * check. The outcome is published either as the created record or as a tagged error through the
 * delegated error owner.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.util.SafetyZoneWifiOutsizeChecker
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.Vertices
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.ui.holder.CheckWiFiNeedUpdateUtils
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.ITagErrorNoLiveDataOwner
import com.rallavex.pawfit.mvp.viewmodel.owner.TagErrorNoLiveDataOwner
import kotlinx.coroutines.launch

/**
 * 添加安全区
 */
class NeoSafetyZoneAddViewModel(private val safeZoneDataRepository: SafeZoneDataRepository) :
    ViewModel(), ITagErrorNoLiveDataOwner by TagErrorNoLiveDataOwner() {

    /**
     * 添加安全区成功
     */
    val addedSafeZone = NoLiveData<SafeZoneRecord>()
    /**
     * Resolved on the first addSafetyZone call and then reused for every later call on this view
     * model.
     */
    private val user: UserRecord by lazy { getCurrentUserRecord() }

    companion object {
        /**
         * 添加安全区失败
         */
        const val TAG_ADD_ERROR = "ErrorAddSafeZone"
    }

    /**
     * 添加安全区
     */
    fun addSafetyZone(request: SafeZoneRequest, wifis: List<WifiInfo>, isFilter: Boolean) {
        viewModelScope.launch {
            // Both values are lazy, so the center is built only for circles and the vertices are
            // parsed only for polygons. Each is built at most once per call. With filtering off or
            // an empty list, neither is built.
            val center by lazy { ILatLng(request.latitude, request.longitude) }
            val vertices by lazy { Vertices.parse(request.vertices) }
            val validWifis = mutableListOf<WifiInfo>()
            for (wifi in wifis) {
                if (isFilter) {
                    // With filtering on, a Wi-Fi entry without a location is dropped. With
                    // filtering off, it is kept.
                    val latLng = wifi.latLng ?: continue
                    // 1: 多边形安全区, 0: 圆形安全区
                    if (request.shape == 1) {
                        // If the vertices cannot be parsed, every located Wi-Fi entry is dropped
                        // for a polygon zone.
                        val lngs = vertices?.vertices ?: continue
                        val inZone = SafetyZoneWifiOutsizeChecker
                            .isInPolygon(latLng, lngs)
                        if (!inZone) continue
                    } else if (request.shape == 0) {
                        val inZone = SafetyZoneWifiOutsizeChecker
                            .isInCircle(latLng, center, request.radius / 1000)
                        if (!inZone) continue
                    } else {
                        // Any other shape value drops every Wi-Fi entry when filtering is on.
                        continue
                    }
                }
                validWifis.add(wifi)
            }
            // Only validWifis is sent here. With isFilter false, this is the whole input list.
            val result = safeZoneDataRepository.addSafeZones(user, request, validWifis)
                .toSuspendRequestSingle()
            //使用所有 wifi 的数据
            CheckWiFiNeedUpdateUtils.checkAndUpdate(user, wifis)
            when (result) {
                is HttpResponse.Content -> {
                    addedSafeZone.setNoLiveValue(result.value)
                }
                is HttpResponse.Error -> {
                    // A failed request sets no addedSafeZone value, only this tagged error.
                    tagError.setNoLiveValue(
                        TagThrowable(
                            TAG_ADD_ERROR,
                            result.error
                        )
                    )
                }
            }
        }
    }

}
