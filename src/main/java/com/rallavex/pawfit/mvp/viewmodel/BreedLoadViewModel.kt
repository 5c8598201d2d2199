package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.mvp.model.source.breed.PetBreedRepository
import io.reactivex.disposables.Disposable

/**
 * Loads the breed names (English name to localised name) once, when the view model is created;
 * the walk pet profile shows its breed through it.
 */
class BreedLoadViewModel(
    petBreedRepository: PetBreedRepository
) : ViewModel() {

    private val breeds = MutableLiveData<Map<String, String>>()

    val breedMap: LiveData<Map<String, String>>
        get() = breeds

    private val request: Disposable = petBreedRepository.getBreedMap()
        .observeOnMainThread()
        .subscribe({
            breeds.value = it
        }, {
            AppLog.errorWithTag("BreedLoadViewModel", AppLog.getStackTraceString2(it))
        })

    override fun onCleared() {
        request.dispose()
    }
}
