/*
 * Holds two independent requests on a walk's live sharing: loadShareFriends reads the current
 * state and updateShareFriends sends the changes. Each reads the current user before launching in
 * viewModelScope and answers with its own pair of tags, so a screen can tell a failed list from a
 * failed update. Neither method hands data back to the screen.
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
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Which walk friends see the pets of a walk live: loads the current sharing into the walk's pets
 * and saves the friends added and removed per pet.
 */
class ShareWalkViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val SUCCESS_LIST = "SuccessListShare"
        const val ERROR_LIST = "ErrorListShare"
        const val SUCCESS_UPDATE = "SuccessUpdateShare"
        const val ERROR_UPDATE = "ErrorUpdateShare"
    }

    fun loadShareFriends(walk: PawfitWalkRecord) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            when (val response = suspendRequest { walkDataRepository.listLiveShare(user, walk) }) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(ERROR_LIST, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_LIST))
            }
        }
    }

    /**
     * add and remove each pair a pet with the friends to start or stop sharing it with. Either
     * list may be empty; with both empty no request is made and SUCCESS_UPDATE is still posted.
     */
    fun updateShareFriends(
        walkId: Long,
        add: List<Pair<IWalkPet, List<WalkFriendRecord>>>,
        remove: List<Pair<IWalkPet, List<WalkFriendRecord>>>
    ) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                // Every start call runs, in list order, before any stop call. If one of them
                // throws, the calls after it in this block are skipped, and the ones already made
                // are not undone.
                add.forEach { (pet, friends) -> walkDataRepository.startLiveShare(user, walkId, pet, friends) }
                remove.forEach { (pet, friends) -> walkDataRepository.stopLiveShare(user, walkId, pet, friends) }
            }
            when (response) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(ERROR_UPDATE, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_UPDATE))
            }
        }
    }
}
