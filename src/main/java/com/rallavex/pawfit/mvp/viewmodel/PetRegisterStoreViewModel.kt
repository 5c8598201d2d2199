package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegisterPage
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegisterStore
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository

/**
 * Keeps where an unfinished pet registration stopped, so it can be resumed (see
 * PetInitCheckerPresenter). Only one registration is kept at a time.
 */
class PetRegisterStoreViewModel(
    private val recordDataRepository: RecordDataRepository
) : ViewModel() {

    /**
     * The stored registration, or null when none is stored or it belongs to another pet.
     */
    fun getStore(pid: Long): PetRegisterStore? =
        recordDataRepository.petRegister?.takeIf { it.pid == pid }

    fun savePage(pid: Long, page: PetRegisterPage) {
        val store = getStore(pid) ?: PetRegisterStore(pid, page)
        store.page = page
        // Reassigned so that the repository writes it through.
        recordDataRepository.petRegister = store
    }

    /**
     * Marks the stored registration as already offered for resuming.
     */
    fun saveRestored() {
        val store = recordDataRepository.petRegister ?: return
        store.restored = true
        recordDataRepository.petRegister = store
    }

    fun clearStore() {
        recordDataRepository.petRegister = null
    }
}
