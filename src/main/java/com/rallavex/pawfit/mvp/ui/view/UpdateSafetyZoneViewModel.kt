/*
 * ViewModel that sends a pet's safety-zone ids through PetDataRepository for the current AppUser,
 * receives the result on the main thread and posts it to one of two NoLiveData streams. Each
 * subscription is kept in the delegated disposables and disposed in onCleared.
 */
package com.rallavex.pawfit.mvp.ui.view

import androidx.lifecycle.ViewModel
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

/**
 * Sends the set of safety zones a pet belongs to and reports the outcome under its tags.
 */
class UpdateSafetyZoneViewModel(private val petDataRepository: PetDataRepository) : ViewModel(),
    IDisposables by IDisposablesImpl() {

    val updateSuccess = NoLiveData<TagSuccess>()

    val updateError = NoLiveData<TagThrowable>()

    fun updateSafetyZones(pet: PetRecord, ids: HashSet<Long>) {
        // Every call adds its own subscription, so calls in quick succession run side by side and
        // each posts its own result.
        add(
            petDataRepository.updateSafeZone(AppUser.getUser(), pet, ids)
                .observeOnMainThread()
                .subscribe({
                    updateSuccess.setNoLiveValue(TagSuccess(UPDATE_SUCCESS_TAG))
                }, {
                    updateError.setNoLiveValue(TagThrowable(UPDATE_ERROR_TAG, it))
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops result callbacks from arriving after the ViewModel is gone.
        dispose()
    }

    companion object {
        const val UPDATE_SUCCESS_TAG = "UpdateSafetyZoneSuccess"
        const val UPDATE_ERROR_TAG = "UpdateSafetyZoneError"
    }
}
