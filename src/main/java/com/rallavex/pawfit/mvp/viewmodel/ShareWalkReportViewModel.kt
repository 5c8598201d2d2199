/*
 * Sends one walk report to a chosen list of walk friends and reports the outcome through the tag
 * events inherited from TagStatusNoLiveViewModel. shareReport reads the current user on the
 * calling thread, then runs the repository call in viewModelScope, so the request ends with the
 * ViewModel when it is cleared. The screen tells success from failure by the two tags in the
 * companion.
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
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Shares a pet's walk report with walk friends.
 */
class ShareWalkReportViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val SUCCESS_TAG = "ShareReportSuccess"
        const val ERROR_TAG = "ShareReportError"
    }

    fun shareReport(pet: IWalkPet, friends: List<WalkFriendRecord>) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // An Error posts ERROR_TAG with its throwable; any Content counts as shared, whatever
            // value it carries.
            when (val response = suspendRequest { walkDataRepository.shareWalkReport(user, pet, friends) }) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(ERROR_TAG, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_TAG))
            }
        }
    }
}
