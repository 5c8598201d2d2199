/*
 * Loads the Wi-Fi list of one tracker, given by its tid, for the current user. The result is
 * published through three public NoLiveData fields: the list, a success tag and an error tag.
 * mapToData is applied to the repository's response before toSuspendRequestSingle turns it into an
 * HttpResponse.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * The Wi-Fi list of a P2 tracker. Unlike P3ListHomeWiFiViewModel there is no Bluetooth path:
 * P2 trackers report their networks to the server only.
 */
class P2ListHomeWiFiViewModel(
    private val trackDataRepository: TrackDataRepository
) : ViewModel() {

    /**
     * Only queryWifis posts these tags.
     */
    companion object {
        const val QUERY_WIFI_SUCCESS_TAG = "QueryWifiSuccess"
        const val QUERY_WIFI_ERROR_TAG = "QueryWifiError"
    }

    /**
     * The fields are public vals, so screens observe them directly rather than through getter
     * methods.
     */
    val wifiListData = NoLiveData<List<WifiData>>()
    val successData = NoLiveData<TagSuccess>()
    val throwableData = NoLiveData<TagThrowable>()

    fun queryWifis(tid: Long) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            when (val response = trackDataRepository.getWifiList(user, tid).mapToData().toSuspendRequestSingle()) {
                is HttpResponse.Error ->
                    throwableData.setNoLiveValue(TagThrowable(QUERY_WIFI_ERROR_TAG, response.error))

                is HttpResponse.Content -> {
                    // The list is posted first and the success tag after it. An error posts the
                    // error tag and leaves the list unchanged.
                    wifiListData.setNoLiveValue(response.value)
                    successData.setNoLiveValue(TagSuccess(QUERY_WIFI_SUCCESS_TAG))
                }
            }
        }
    }
}
