/*
 * loadHistories asks the repository for the user's records and pairs each one with a friend from
 * the user record. The resulting list is set on histories, which holds the latest list. Errors are
 * only logged, so after a failure the list keeps its previous value or stays unset.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.AuthHistoryShowInfo
import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import kotlinx.coroutines.launch

/**
 * The history of the tracker permissions the user granted, each entry with the walk friend it was
 * granted to. Entries whose friend is no longer known are left out.
 */
class AuthHistoryViewModel(
    private val bindPetDataRepository: BindPetDataRepository
) : ViewModel() {

    private val histories = MutableLiveData<List<AuthHistoryShowInfo>>()

    fun histories(): LiveData<List<AuthHistoryShowInfo>> = histories

    fun loadHistories() {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // The family friends come before the other friends, and the first uid match wins. A
            // uid present in both lists is therefore shown with the family entry.
            when (val response = suspendRequest { bindPetDataRepository.getAuthHistoryRecords(user) }) {
                is HttpResponse.Error ->
                    AppLog.errorWithTag("AuthHistoryViewModel", AppLog.getStackTraceString2(response.error))

                is HttpResponse.Content -> histories.value = response.value.mapNotNull { record ->
                    (user.familyFriends + user.otherFriends).firstOrNull { it.uid == record.friendUid }
                        ?.let { AuthHistoryShowInfo(it, record) }
                }
            }
        }
    }
}
