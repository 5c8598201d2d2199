/*
 * create and update each read the user record, send one request and report under their own tags
 * through the inherited tagSuccess and tagError channels. create also hands the new record to
 * observers of createdRecord.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Creates a walk friend by hand (one without an account) or saves the changes to one.
 */
class CreateWalkFriendViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val CREATE_SUCCESS = "CreateWalkFriendSuccess"
        const val CREATE_ERROR = "CreateWalkFriendError"
        const val UPDATE_SUCCESS = "UpdateWalkFriendSuccess"
        const val UPDATE_ERROR = "UpdateWalkFriendError"
    }

    /**
     * Set only by create, never by update.
     */
    val createdRecord = NoLiveData<WalkFriendRecord>()

    fun create(data: WalkFriendRegisterData) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            when (val response = suspendRequest { walkDataRepository.createFriend(user, data) }) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(CREATE_ERROR, response.error))
                is HttpResponse.Content -> {
                    // The record is emitted before the success tag, so it is already sent when
                    // CreateWalkFriendSuccess arrives.
                    createdRecord.setNoLiveValue(response.value)
                    tagSuccess.setNoLiveValue(TagSuccess(CREATE_SUCCESS))
                }
            }
        }
    }

    fun update(friend: WalkFriendRecord, data: WalkFriendRegisterData) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // The request gets the map built from data against friend, not data itself. Any
            // Content counts as success.
            when (val response = suspendRequest { walkDataRepository.updateFriend(user, friend, data.diffMap(friend)) }) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(UPDATE_ERROR, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(UPDATE_SUCCESS))
            }
        }
    }
}
