/*
 * Asks TrackDataRepository to fetch a pet's location cache for the current user in a
 * viewModelScope coroutine. Nothing is published to the screen, and a failed request is only
 * logged with its stack trace.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import kotlinx.coroutines.launch

/**
 * Fetches a pet's latest location again (the repository stores it with the pet), for example
 * after its tracker was updated.
 */
class LocationCacheViewModel(
    private val trackDataRepository: TrackDataRepository
) : ViewModel() {

    fun refreshLocation(pet: BasePetRecord) {
        // The user is taken on the calling thread before launching, so the request uses the user
        // who was current when refreshLocation was called.
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = trackDataRepository.queryLocationCache(user, pet).toSuspendRequestSingle()
            if (response is HttpResponse.Error) {
                AppLog.errorWithTag("LocationCacheViewModel", AppLog.getStackTraceString2(response.error))
            }
        }
    }
}
