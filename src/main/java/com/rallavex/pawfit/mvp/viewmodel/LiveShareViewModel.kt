/*
 * Follows a friend's live walk share for the current user. queryShare loads the walk's pets once
 * and publishes them through the pets event. updateShare hands each pushed WalkShareResponse to
 * the repository. Both report through the inherited tag fields, and the companion-object tags tell
 * a failed load apart from a failed or successful refresh.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WalkShareResponse
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

/**
 * A walk a friend shares live: loads its pets, then applies each update pushed for it. A failed
 * load means the sharing has ended.
 */
class LiveShareViewModel(
    private val walkDataRepository: PawfitWalkDataRepository
) : TagStatusNoLiveViewModel() {

    /**
     * ERROR_QUERY_SHARE is posted only by queryShare, and the two refresh tags are posted only by
     * updateShare.
     */
    companion object {
        const val ERROR_QUERY_SHARE = "ErrorQueryShare"
        const val SUCCESS_REFRESH_STATUS = "SuccessRefreshStatus"
        const val ERROR_REFRESH_STATUS = "ErrorRefreshStatus"
    }

    /**
     * pets carries the result of queryShare. markersChanged carries no data and only signals that
     * applyLiveShare reported a change.
     */
    private val pets = NoLiveData<List<IWalkPet>>()
    private val markersChanged = NoLiveData<Unit>()

    fun petsEvent(): NoLiveData<List<IWalkPet>> = pets

    fun markersChangedEvent(): NoLiveData<Unit> = markersChanged

    fun queryShare(walkId: Long) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            when (val response = suspendRequest { walkDataRepository.queryLiveShare(user, walkId) }) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(ERROR_QUERY_SHARE, response.error))
                is HttpResponse.Content -> pets.setNoLiveValue(response.value)
            }
        }
    }

    /**
     * The repository applies the pushed positions to the shared pets and tells whether the
     * walk's markers changed.
     */
    fun updateShare(response: WalkShareResponse) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            when (val result = suspendRequest(0) { walkDataRepository.applyLiveShare(user, response) }) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(ERROR_REFRESH_STATUS, result.error))
                is HttpResponse.Content -> {
                    // The boolean from applyLiveShare decides only the marker event. The success
                    // tag is posted in both cases, so a refresh that changed no markers still
                    // counts as a success.
                    if (result.value) {
                        markersChanged.setNoLiveValue(Unit)
                    }
                    tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_REFRESH_STATUS))
                }
            }
        }
    }
}
