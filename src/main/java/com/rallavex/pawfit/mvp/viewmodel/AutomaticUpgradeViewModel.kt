/*
 * A single request sends the chosen setting for a pet's tracker. The result goes to the tagSuccess
 * or tagError channels inherited from TagStatusNoLiveViewModel, under the companion's tags.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Switches the automatic firmware update of a tracker.
 */
class AutomaticUpgradeViewModel(
    private val p3TrackerRepository: P3TrackerRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val SET_AUTO_UPDATE_SUCCESS = "SetFirmwareAutoUpdateSuccess"
        const val SET_AUTO_UPDATE_ERROR = "SetFirmwareAutoUpdateError"
    }

    fun setFirmwareAutoUpdate(pet: PetRecord, tracker: TrackerRecord, enable: Boolean) {
        // The user record is read before launching, so the request uses the record as it was at
        // the time of the call.
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                p3TrackerRepository.setFirmwareAutoUpdate(user, pet, tracker, enable)
            }
            // The response value is not inspected: any Content is reported as success, and no
            // changed setting is handed back.
            when (response) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(SET_AUTO_UPDATE_ERROR, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(SET_AUTO_UPDATE_SUCCESS))
            }
        }
    }
}
