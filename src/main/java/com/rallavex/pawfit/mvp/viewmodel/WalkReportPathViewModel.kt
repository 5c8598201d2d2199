/*
 * queryPetsPath starts one listWalkCoor request per pet, all running at the same time, and posts a
 * single tag once every request has ended. The current user is read once and shared by all the
 * requests.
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
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the walk path of every pet of a walk report; the repository keeps each path with its
 * pet. One failed pet fails the whole query.
 */
class WalkReportPathViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val SUCCESS_TAG = "QueryWalkReportPetsPathSuccess"
        const val ERROR_TAG = "QueryWalkReportPetsPathError"
    }

    fun queryPetsPath(pets: List<IWalkPet>) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                // coroutineScope makes one failing request cancel the others still running and end
                // the whole block with that failure. For example, with three pets where the second
                // fails, the block fails as a whole and no success is posted.
                coroutineScope {
                    // awaitAll returns the paths, which are dropped here. With an empty pet list
                    // it returns at once and SUCCESS_TAG is posted.
                    pets.map { pet -> async { walkDataRepository.listWalkCoor(user, pet) } }.awaitAll()
                }
            }
            when (response) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(ERROR_TAG, response.error))
                is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_TAG))
            }
        }
    }
}
