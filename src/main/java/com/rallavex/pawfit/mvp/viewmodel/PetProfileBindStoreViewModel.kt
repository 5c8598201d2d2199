package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import com.rallavex.pawfit.mvp.model.jsonbean.BindRecordStore
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindPage
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindStore
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository

/**
 * Keeps where an unfinished tracker setting flow of a pet profile stopped, and the bind record of
 * the last binding.
 */
class PetProfileBindStoreViewModel(
    private val recordDataRepository: RecordDataRepository
) : ViewModel() {

    fun getStore(pid: Long): PetProfileBindStore? =
        recordDataRepository.petProfileBind?.takeIf { it.pid == pid }

    fun savePage(pid: Long, page: PetProfileBindPage) {
        val store = getStore(pid) ?: PetProfileBindStore(pid, page)
        store.currentPage = page
        recordDataRepository.petProfileBind = store
    }

    fun markSafeZoneShown() {
        val store = recordDataRepository.petProfileBind ?: return
        store.safeZoneShown = true
        recordDataRepository.petProfileBind = store
    }

    fun clearStore() {
        recordDataRepository.petProfileBind = null
    }

    /**
     * The bind record of this pet, if the last binding was of it.
     */
    fun findBindInfo(pid: Long): BindRecordStore? =
        recordDataRepository.bindRecordStore?.takeIf { it.pid == pid }
}
