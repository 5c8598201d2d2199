package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Sends a friend request to the user with the given pawfit id. allow lets that user see the
 * sender's pets; mergeFriendId names a friend created by hand that the new friend replaces.
 */
class AddWalkFriendViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : ViewModel() {

    val error = NoLiveData<Throwable>()
    private val success = NoLiveData<Unit>()

    fun successEvent(): NoLiveData<Unit> = success

    fun sendFriendRequest(pawfitId: String, allow: Boolean, mergeFriendId: Long?) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                walkDataRepository.sendFriendRequest(user, pawfitId, allow, mergeFriendId)
            }
            when (response) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> success.setNoLiveValue(Unit)
            }
        }
    }
}
