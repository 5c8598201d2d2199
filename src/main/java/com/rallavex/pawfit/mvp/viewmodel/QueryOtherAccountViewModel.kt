/*
 * Each call launches its own request, and earlier lookups are not cancelled. Overlapping lookups
 * therefore post in the order their requests finish. Because the request is wrapped in
 * suspendRequest, a failure comes back as HttpResponse.Error and goes only to error, never to
 * result.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.OtherBaseProfile
import com.rallavex.pawfit.mvp.model.protocol.api.PawfitWalkApi
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Looks another user up by pawfit id. A found user's profile goes to [profile]; [result] says
 * whether one was found; a failed request goes to [error].
 */
class QueryOtherAccountViewModel(
    private val pawfitWalkApi: PawfitWalkApi
) : ViewModel() {

    val profile = NoLiveData<OtherBaseProfile>()
    val result = NoLiveData<Boolean>()
    val error = NoLiveData<Throwable>()

    fun queryProfile(pawfitId: String) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                // A null answer from getAccountProfile skips getOrThrow and yields null content,
                // which counts as not found.
                pawfitWalkApi.getAccountProfile("1", "1", user.uid, user.sid, pawfitId)?.getOrThrow()
            }
            when (response) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> {
                    val found = response.value
                    // result is sent before profile. For a user that was not found, only result
                    // false is sent and profile is left untouched.
                    result.setNoLiveValue(found != null)
                    if (found != null) {
                        profile.setNoLiveValue(found)
                    }
                }
            }
        }
    }
}
