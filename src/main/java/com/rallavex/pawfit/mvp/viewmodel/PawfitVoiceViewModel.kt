package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import kotlinx.coroutines.launch

/**
 * Loads the voices stored on a pet's tracker; the repository keeps them with the pet.
 */
class PawfitVoiceViewModel(
    private val trackDataRepository: TrackDataRepository
) : ViewModel() {

    /**
     * onLoading(true) before the request and onLoading(false) after it; doOnError gets null on
     * success, the error otherwise.
     */
    fun loadAudios(
        pet: BasePetRecord,
        doOnError: (Throwable?) -> Unit = {},
        onLoading: (Boolean) -> Unit = {}
    ) {
        val user = getCurrentUserRecord()
        onLoading(true)
        viewModelScope.launch {
            val response = trackDataRepository.queryPawfitAudio(user, pet).toSuspendRequestSingle()
            onLoading(false)
            when (response) {
                is HttpResponse.Content -> doOnError(null)
                is HttpResponse.Error -> {
                    AppLog.errorWithTag("PawfitVoiceViewModel", AppLog.getStackTraceString2(response.error))
                    doOnError(response.error)
                }
            }
        }
    }
}
