/*
 * Deletes a walk friend for the current user and reports the outcome as success or error values.
 * Each call launches in viewModelScope.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.ErrorNoLiveDataOwner
import com.rallavex.pawfit.mvp.viewmodel.owner.IErrorNoLiveDataOwner
import com.rallavex.pawfit.mvp.viewmodel.owner.ISuccessNoLiveDataOwner
import com.rallavex.pawfit.mvp.viewmodel.owner.SuccessNoLiveDataOwner
import kotlinx.coroutines.launch

/**
 * success and error come from delegating to new owner instances, one pair for each view model.
 */
class DeleteWalkFriendViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : ViewModel() , ISuccessNoLiveDataOwner by SuccessNoLiveDataOwner() ,
    IErrorNoLiveDataOwner by ErrorNoLiveDataOwner(){

    /**
     * Read once at construction, so every deletion uses this record even if the current user
     * changes later.
     */
    private val userRecord: UserRecord = getCurrentUserRecord()

    fun deleteWalkFriend(friend: WalkFriendRecord) {
        viewModelScope.launch {
            val response = suspendRequest {
                walkDataRepository.deleteFriend(userRecord, friend)
            }
            // Only Error and Content are matched, so any other response kind posts nothing.
            when (response) {
                is HttpResponse.Error -> {
                    error.setNoLiveValue(response.error)
                }

                is HttpResponse.Content -> {
                    // Success carries no payload, because Unit only signals that the deletion
                    // finished.
                    success.setNoLiveValue(Unit)
                }
            }
        }
    }
}
