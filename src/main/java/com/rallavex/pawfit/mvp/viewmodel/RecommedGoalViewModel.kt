/*
 * Each call sends one request and nothing is cancelled, so two quick calls can both post. The
 * answer is posted paired with the breedAndType it was asked for. Failures are only logged under
 * the RecommedGoalViewModel tag.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BreedAndType
import com.rallavex.pawfit.mvp.model.jsonbean.RecomedGoalData
import com.rallavex.pawfit.mvp.model.source.pet.NeoPetDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Loads the recommended daily goals of a breed and pet type. A failed or empty answer sends
 * nothing, so the screen keeps its default hint.
 */
class RecommedGoalViewModel(
    private val neoPetDataRepository: NeoPetDataRepository
) : ViewModel() {

    val recommendedGoal = NoLiveData<RecomedGoalData>()

    fun requestRecommendedGoal(breedAndType: BreedAndType) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                // Breed and type go to the repository as separate arguments. Failures come back as
                // HttpResponse.Error rather than being thrown here.
                neoPetDataRepository.queryRecommedGoal(user, breedAndType.breed, breedAndType.type)
            }
            when (response) {
                is HttpResponse.Error ->
                    AppLog.errorWithTag("RecommedGoalViewModel", AppLog.getStackTraceString2(response.error))

                is HttpResponse.Content -> if (response.value.isNotEmpty()) {
                    recommendedGoal.setNoLiveValue(RecomedGoalData(breedAndType, response.value))
                }
            }
        }
    }
}
