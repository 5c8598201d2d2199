/*
 * Loads the current user's walks on request. Inside one suspendRequest the repository first
 * refreshes the walks from the server and then reads them back, and the outcome goes to the
 * history or the error LiveData.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import kotlinx.coroutines.launch

/**
 * The user's past walks, reloaded from the server.
 */
class ListWalkViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : ViewModel() {

    val history = MutableLiveData<MutableList<PawfitWalkRecord>>()
    val error = MutableLiveData<Throwable>()

    fun requestHistory() {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // Both calls share one request. A refresh that throws ends the request before getWalks
            // runs, and the failure lands in error.
            val response = suspendRequest {
                walkDataRepository.refreshWalks(user)
                walkDataRepository.getWalks(user)
            }
            when (response) {
                is HttpResponse.Error -> error.value = response.error
                is HttpResponse.Content -> history.value = response.value.toMutableList()
            }
        }
    }
}
