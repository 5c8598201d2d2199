package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.source.safezone.NeoSafetyZoneDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * The safety zone list's side of [SafetyZoneVoiceViewModel]: once the zones are loaded, the
 * voices of every zone are fetched, and each zone whose voices were loaded is sent on
 * [safeZoneRefresh] so its row is redrawn.
 */
class SafetyZoneListVoiceViewModel(
    private val neoSafetyZoneDataRepository: NeoSafetyZoneDataRepository
) : ViewModel() {

    private val refreshedZone = NoLiveData<Long>()

    fun safeZoneRefresh(): NoLiveData<Long> = refreshedZone

    fun onSafeZonesLoaded() {
        val user = getCurrentUserRecord()
        user.safeZoneRecords.forEach { zone ->
            viewModelScope.launch {
                val response = suspendRequest {
                    neoSafetyZoneDataRepository.querySafetyZoneVoice(user, zone.sid)
                }
                when (response) {
                    is HttpResponse.Content -> refreshedZone.setNoLiveValue(zone.sid)
                    is HttpResponse.Error ->
                        AppLog.errorWithTag("SafetyZoneListVoiceViewModel", AppLog.getStackTraceString2(response.error))
                }
            }
        }
    }
}
