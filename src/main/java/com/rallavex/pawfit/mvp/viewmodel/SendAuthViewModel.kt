/*
 * sendAuth runs three repository steps inside one suspendRequest block. It resolves the friend id,
 * checks the selected pets against that friend, then either returns the pets or binds their ids.
 * Both branches count as success, so success is posted either way. It is followed by authPets,
 * which holds the pets when the check passed and an empty list after binding. Any step that throws
 * ends the block, and only SEND_AUTH_ERROR is posted.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Asks another user (by business user id) for permission on the selected pets. Pets that user
 * already has bound are sent on [authPetsUpdate] instead of being asked for again.
 */
class SendAuthViewModel(
    private val bindPetDataRepository: BindPetDataRepository
) : ViewModel() {

    companion object {
        const val SEND_AUTH_SUCCESS = "SendAuthSuccess"
        const val SEND_AUTH_ERROR = "SendAuthError"
    }

    private val success = NoLiveData<TagSuccess>()
    private val error = NoLiveData<TagThrowable>()
    private val authPets = NoLiveData<List<PetRecord>>()

    fun subscriptionOfSuccess(): NoLiveData<TagSuccess> = success

    fun subscriptionOfError(): NoLiveData<TagThrowable> = error

    fun authPetsUpdate(): NoLiveData<List<PetRecord>> = authPets

    fun sendAuth(busiUserId: Long, pets: List<PetRecord>) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                // busiUserId is resolved to the friend id that the next two calls use.
                val friendId = bindPetDataRepository.getBusiUserId(user, busiUserId)
                if (bindPetDataRepository.checkFriendPetsBound(user, friendId, pets)) {
                    pets
                } else {
                    // Collecting into a HashSet drops duplicate pids, so a pet listed twice is
                    // sent once.
                    bindPetDataRepository.bindPetIds(user, friendId, pets.mapTo(HashSet()) { it.pid })
                    emptyList()
                }
            }
            when (response) {
                is HttpResponse.Error -> error.setNoLiveValue(TagThrowable(SEND_AUTH_ERROR, response.error))
                is HttpResponse.Content -> {
                    // Success is sent before authPets in both branches. An empty authPets means
                    // the pets were bound rather than returned.
                    success.setNoLiveValue(TagSuccess(SEND_AUTH_SUCCESS))
                    authPets.setNoLiveValue(response.value)
                }
            }
        }
    }
}
