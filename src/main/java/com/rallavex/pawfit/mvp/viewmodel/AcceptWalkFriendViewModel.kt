/*
 * The outcome is posted on two public NoLiveData fields, errors as the raw throwable and success
 * as Unit, with no tag strings.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Accepts a friend request; allow lets the new friend see the user's pets. The friend list is
 * reloaded before success is reported.
 */
class AcceptWalkFriendViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : ViewModel() {

    val error = NoLiveData<Throwable>()
    val agreeSuccess = NoLiveData<Unit>()

    fun agree(msg: FriendRequestMessage, allow: Boolean) {
        // The record is read before launch, so both calls use the same user record.
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // Both calls run in order inside one request, so the list is reloaded only after the
            // accept call returns. The response's Content value comes from listFriends, and the
            // success branch ignores it.
            val response = suspendRequest {
                walkDataRepository.acceptFriendRequest(user, msg, allow)
                walkDataRepository.listFriends(user)
            }
            when (response) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> agreeSuccess.setNoLiveValue(Unit)
            }
        }
    }
}
