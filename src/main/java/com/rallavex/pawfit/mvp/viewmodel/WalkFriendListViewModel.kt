/*
 * refreshFriends reads the current user, runs listFriends in viewModelScope and sends the outcome
 * to one of three public NoLiveData fields. A failed reload goes to error and touches neither
 * friends nor requestFinished.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Reloads the user's walk friends (the pair the repository returns); [requestFinished] follows
 * every successful reload.
 */
class WalkFriendListViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : ViewModel() {

    val friends = NoLiveData<Pair<List<WalkFriendRecord>, List<WalkFriendRecord>>>()
    val requestFinished = NoLiveData<Unit>()
    /**
     * Carries the raw throwable with no tag, since this ViewModel has a single request.
     */
    val error = NoLiveData<Throwable>()

    fun refreshFriends() {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            when (val response = suspendRequest { walkDataRepository.listFriends(user) }) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> {
                    // On every success friends gets the new pair first, and requestFinished fires
                    // after it.
                    friends.setNoLiveValue(response.value)
                    requestFinished.setNoLiveValue(Unit)
                }
            }
        }
    }
}
