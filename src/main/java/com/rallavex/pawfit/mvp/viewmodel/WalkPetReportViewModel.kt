/*
 * updatePetReport reads the current user, then sends the picked marker ids for one pet to the
 * repository in viewModelScope. It answers with SUCCESS_TAG or ERROR_TAG through the inherited tag
 * events. The list is sent as given, even when it is empty.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * The markers picked for a pet's walk report are saved with the report.
 */
class WalkPetReportViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val SUCCESS_TAG = "UpdateWalkPetReportSuccess"
        const val ERROR_TAG = "UpdateWalkPetReportError"
    }

    /**
     * markerIds keep the caller's order, and duplicates are not removed here.
     */
    fun updatePetReport(pet: IWalkPet, markerIds: List<Long>) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // Any Content counts as saved; the value it returns is not looked at.
            when (val response = suspendRequest { walkDataRepository.updateWalkPetReport(user, pet, markerIds) }) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(ERROR_TAG, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_TAG))
            }
        }
    }
}
