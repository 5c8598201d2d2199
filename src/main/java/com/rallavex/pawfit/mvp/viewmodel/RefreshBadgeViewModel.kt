package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.source.badge.BadgeDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Reloads the user's badges and the badges of the pets shared with the user; then every pet's
 * id is sent on [badgeData] so its card is redrawn.
 */
class RefreshBadgeViewModel(
    private val badgeDataRepository: BadgeDataRepository
) : ViewModel() {

    private val refreshedPet = NoLiveData<Long>()

    fun badgeData(): NoLiveData<Long> = refreshedPet

    fun refresh() {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                badgeDataRepository.listUserBadgeRecord(user)
                badgeDataRepository.listAllInviteePetBadge(user)
            }
            when (response) {
                is HttpResponse.Error ->
                    AppLog.errorWithTag("RefreshBadgeViewModel", AppLog.getStackTraceString2(response.error))

                is HttpResponse.Content -> user.getAllPets().forEach { refreshedPet.setNoLiveValue(it.pid) }
            }
        }
    }
}
