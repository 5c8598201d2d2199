/*
 * Loads a pet's walk-report details for a share screen and publishes the outcome through no-live
 * holders. queryPetReport runs in viewModelScope and picks one of two repository calls, depending
 * on whether the pet is among the current user's pets. A content response fills the pet holder and
 * then raises a success tag. An error response raises only an error tag.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WalkReportPet
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.ITagErrorNoLiveDataOwner
import com.rallavex.pawfit.mvp.viewmodel.owner.ITagSuccessNoLiveDataOwner
import com.rallavex.pawfit.mvp.viewmodel.owner.TagErrorNoLiveDataOwner
import com.rallavex.pawfit.mvp.viewmodel.owner.TagSuccessNoLiveDataOwner
import kotlinx.coroutines.launch

/**
 * tagSuccess and tagError come from the delegate owners, which are built in this header, so each
 * ViewModel instance gets its own pair.
 */
class ShareReportViewModel(private val pawfitWalkDataRepository: PawfitWalkDataRepository) : ViewModel(),
    ITagSuccessNoLiveDataOwner by TagSuccessNoLiveDataOwner(),
    ITagErrorNoLiveDataOwner by TagErrorNoLiveDataOwner() {

    companion object {
        /**
         * Observers compare the emitted tag against these constants to tell this query's results
         * from others.
         */
        const val SUCCESS_TAG = "QueryShareReportPetSuccess"
        const val ERROR_TAG = "QueryShareReportPetError"
    }

    /**
     * AppUser.getUser() runs only on the first read of user; later reads reuse that same record
     * for the ViewModel's lifetime.
     */
    private val userLazy: Lazy<UserRecord> = lazy { AppUser.getUser() }

    private val walkPetLiveData = NoLiveData<IWalkPet>()

    val petLiveData: NoLiveData<IWalkPet>
        get() = walkPetLiveData

    val user: UserRecord
        get() = userLazy.value

    fun queryPetReport(requestId: Long, selectedPetId: Long, petId: Long) {
        viewModelScope.launch {
            val userRecord = user
            val existing = userRecord.pets.firstOrNull { it.pid == petId }
            // A pet not owned by the current user is looked up by id; an owned one is sent as a report pet.
            val response = if (existing == null) {
                suspendRequest {
                    pawfitWalkDataRepository.querySelectedPetInfoById(userRecord, selectedPetId, requestId)
                }
            } else {
                suspendRequest {
                    val walkReportPet = WalkReportPet(existing)
                    // The owned-pet request learns the selected pet only through this extras
                    // field.
                    walkReportPet.walkExtras.selectedPetId = selectedPetId
                    pawfitWalkDataRepository.querySelectedPetInfo(userRecord, walkReportPet, requestId)
                }
            }
            val value = response
            // The pet is stored before the success tag, so an observer reacting to the tag already
            // reads the new pet; a response that is neither Content nor Error emits nothing.
            if (value is HttpResponse.Content) {
                petLiveData.setNoLiveValue(value.value)
                tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_TAG))
            } else if (value is HttpResponse.Error) {
                // On error the pet holder keeps its previous value.
                tagError.setNoLiveValue(TagThrowable(ERROR_TAG, value.error))
            }
        }
    }
}
