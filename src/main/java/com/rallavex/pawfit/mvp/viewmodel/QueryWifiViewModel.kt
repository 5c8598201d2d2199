/*
 * Each queryWifi call adds a launched job to jobs, so several pages can load at once and each
 * reports on its own as it finishes. stopQuery cancels them all. The observables are private and
 * are handed out through wifiListLiveData and errorLiveData. A page's list goes to wifiList, and
 * its failure goes to error tagged QUERY_WIFI_ERROR.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads the Wi-Fi networks a tracker has seen, one page per call.
 */
class QueryWifiViewModel(
    private val trackDataRepository: TrackDataRepository
) : ViewModel() {

    companion object {
        const val QUERY_WIFI_ERROR = "QueryWifiError"
    }

    private val wifiList = NoLiveData<List<WifiData>>()
    private val error = NoLiveData<TagThrowable>()
    private val jobs = mutableListOf<Job>()

    fun wifiListLiveData(): NoLiveData<List<WifiData>> = wifiList

    fun errorLiveData(): NoLiveData<TagThrowable> = error

    fun queryWifi(tid: Long, page: Int) {
        val user = getCurrentUserRecord()
        // The job is kept so that stopQuery can cancel it. Entries leave the list only through
        // stopQuery.
        jobs += viewModelScope.launch {
            // A failure anywhere in this chain arrives as HttpResponse.Error carrying its cause.
            val response = trackDataRepository.getWifiPage(user, tid, page)
                .mapToData()
                .toSuspendRequestSingle()
            when (response) {
                is HttpResponse.Error -> error.setNoLiveValue(TagThrowable(QUERY_WIFI_ERROR, response.error))
                is HttpResponse.Content -> wifiList.setNoLiveValue(response.value)
            }
        }
    }

    /**
     * Pages still loading are dropped and report nothing.
     */
    fun stopQuery() {
        jobs.forEach { it.cancel() }
        // Clearing after cancelling leaves the list empty for the next round of pages.
        jobs.clear()
    }
}
