package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository

/**
 * Remembers the devices whose plan was paid ahead (before the device was bound), by identity.
 */
class CheckPrepaidViewModel(
    private val recordDataRepository: RecordDataRepository
) : ViewModel() {

    fun isPrepaid(identity: String): Boolean = recordDataRepository.longMap.containsKey(identity)

    fun markPrepaid(identity: String) {
        recordDataRepository.applyLongMap { this[identity] = System.currentTimeMillis() }
    }
}
