/*
 * One request removes the pet from its owner. A Content response of any value is reported as Unit
 * on deleteResult, and a failure passes its throwable to error.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Removes a pet that belongs to a walk friend.
 */
class DeleteWalkPetViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : ViewModel() {

    val deleteResult = NoLiveData<Unit>()
    val error = NoLiveData<Throwable>()

    fun deleteWalkPet(owner: WalkFriendRecord, pet: WalkFriendPetRecord) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // Both owner and pet are sent to the repository, and the result value itself is
            // ignored.
            when (val response = suspendRequest { walkDataRepository.removeOthersPet(user, owner, pet) }) {
                is HttpResponse.Error -> error.setNoLiveValue(response.error)
                is HttpResponse.Content -> deleteResult.setNoLiveValue(Unit)
            }
        }
    }
}
