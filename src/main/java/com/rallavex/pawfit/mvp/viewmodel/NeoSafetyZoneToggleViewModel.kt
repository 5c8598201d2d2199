/*
 * Adds a safety zone to one pet of the current user through PetDataRepository.addSafeZone, passing
 * only the zone's sid. The result is reported through the inherited tag fields under the
 * companion-object tags.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Turns a safety zone on for a pet.
 */
class NeoSafetyZoneToggleViewModel(
    private val petDataRepository: PetDataRepository
) : TagStatusNoLiveViewModel() {

    /**
     * Only openToggle posts these tags; there is no path for turning a zone off here.
     */
    companion object {
        const val TAG_OPEN_SUCCESS = "SuccessOpenToggle"
        const val TAG_OPEN_ERROR = "ErrorOpenToggle"
    }

    fun openToggle(pet: PetRecord, zone: SafeZoneRecord) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // The request runs in viewModelScope, so it is cancelled if the view model is cleared
            // before it completes, and then neither tag is posted.
            when (val result = petDataRepository.addSafeZone(user, pet, zone.sid).toSuspendRequestSingle()) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(TAG_OPEN_ERROR, result.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(TAG_OPEN_SUCCESS))
            }
        }
    }
}
