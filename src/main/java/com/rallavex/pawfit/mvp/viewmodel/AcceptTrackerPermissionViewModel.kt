/*
 * Two repository checks run inside one suspend request, and their combined Boolean becomes a
 * tagged success or failure on the inherited tag streams. An Error response and a false result
 * both end as ACCEPT_ERROR; the false result gets a generic send-request message.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * Grants a walk friend access to the given pets' trackers from start to end. The server refuses
 * a range that overlaps a permission already granted.
 */
class AcceptTrackerPermissionViewModel(
    private val bindPetDataRepository: BindPetDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val ACCEPT_SUCCESS = "acceptTrackerPermissionSuccess"
        const val ACCEPT_ERROR = "acceptTrackerPermissionError"
    }

    fun acceptTrackerPermission(friend: WalkFriendRecord, pets: List<PetRecord>, start: Long, end: Long) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                // The time check covers all pet ids in one call. Only if it passes are the pets
                // checked one by one, and all stops at the first pet that returns false, leaving
                // the later pets unchecked.
                bindPetDataRepository.checkPetsAuthTime(user, friend, pets.map { it.pid }.toLongArray(), start, end) &&
                    pets.all { bindPetDataRepository.checkWalkFriendBinding(user, it, friend, start, end) }
            }
            when {
                // A when without a subject cannot smart-cast the next branch, so the Content cast
                // there is explicit, and a false value falls through to else.
                response is HttpResponse.Error ->
                    tagError.setNoLiveValue(TagThrowable(ACCEPT_ERROR, response.error))

                (response as HttpResponse.Content).value ->
                    tagSuccess.setNoLiveValue(TagSuccess(ACCEPT_SUCCESS))

                else -> tagError.setNoLiveValue(
                    TagThrowable(ACCEPT_ERROR, RuntimeException(R.string.error_send_request.getString2()))
                )
            }
        }
    }
}
