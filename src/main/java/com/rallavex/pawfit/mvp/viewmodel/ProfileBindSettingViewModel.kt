package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository

/**
 * Gives the tracker setting flow of a pet profile the pet's last settings.
 */
class ProfileBindSettingViewModel(
    private val petDataRepository: PetDataRepository
) : ViewModel() {

    /**
     * Null when the settings cannot be loaded.
     */
    suspend fun getLastPetSetting(pid: Long): LastPetSettingRecord? {
        val response = petDataRepository.getLastPetSetting(getCurrentUserRecord(), pid)
            .toSuspendRequestSingle()
        return (response as? HttpResponse.Content)?.value
    }
}
