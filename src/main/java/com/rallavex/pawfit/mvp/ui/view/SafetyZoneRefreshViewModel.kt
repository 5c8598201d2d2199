/*
 * Asks the safe-zone repository to query zones for the user record captured at construction. It
 * then reports the outcome through the tag success and error holders inherited from
 * TagStatusNoLiveViewModel, and the two tag constants let callers tell this request apart.
 */
package com.rallavex.pawfit.mvp.ui.view

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

class SafetyZoneRefreshViewModel(private val safeZoneDataRepository: SafeZoneDataRepository) :
    TagStatusNoLiveViewModel() {
    /**
     * Read once at construction, so every refresh queries this same record.
     */
    private val userRecord = AppUser.currentUserRecord()

    fun refreshSafetyZone() {

        viewModelScope.launch {
            val result =
                safeZoneDataRepository.querySafeZones(userRecord).toSuspendRequestSingle()

            // A result that is neither Content nor Error posts nothing.
            if (result is HttpResponse.Content) {
                tagSuccess.setNoLiveValue(TagSuccess(REFRESH_SUCCESS_TAG))
            } else if (result is HttpResponse.Error) {
                tagError.setNoLiveValue(TagThrowable(REFRESH_ERROR_TAG, result.error))
            }
        }
    }


    companion object {
        const val REFRESH_SUCCESS_TAG = "RefreshSafetyZoneSuccess"
        const val REFRESH_ERROR_TAG = "RefreshSafetyZoneError"
    }

}
