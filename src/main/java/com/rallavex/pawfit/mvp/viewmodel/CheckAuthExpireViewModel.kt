/*
 * The work runs once, from init, in viewModelScope. Nothing is published; the removal goes
 * straight through the repository.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import kotlinx.coroutines.launch

/**
 * When the main screen creates it, the tracker permissions whose end time has passed are removed
 * from the user's pets.
 */
class CheckAuthExpireViewModel(
    private val bindPetDataRepository: BindPetDataRepository
) : ViewModel() {

    init {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            try {
                val now = System.currentTimeMillis()
                // A history without an end time counts as ending at Long.MAX_VALUE, so it never
                // expires. With an end time of 1000 and now at 2000, the pet's permission is
                // removed. Histories whose pet is not in the user record are skipped.
                bindPetDataRepository.getAuthPetHistories(user)
                    .filter { (it.endTime ?: Long.MAX_VALUE) < now }
                    .forEach { history ->
                        user.getPetsById(history.petId)?.let { pet ->
                            bindPetDataRepository.removePetAuth(user, pet)
                        }
                    }
            } catch (e: Throwable) {
                // A single try covers the whole loop, so one failure stops the remaining removals
                // and is only logged.
                AppLog.errorWithTag("CheckAuthExpireViewModel", AppLog.getStackTraceString2(e))
            }
        }
    }
}
