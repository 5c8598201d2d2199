/*
 * Saves a pet's home Wi-Fi list. setHomeWifi finds a location for each network, reports the pairs
 * through the tracker repository, then waits for a BindWifiRespBroadcast response for this pet's
 * tracker before it saves the list. Results are posted to tagSuccess or tagError with one of the
 * companion tags. The receiver is registered on construction and unregistered in onCleared. Its
 * listener is shared state that each wait sets and then resets. On failure paths,
 * updateWiFiLocationWhenFail pushes the submitted networks to the P3 tracker repository when the
 * pet has a tracker.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.pawfit.App
import com.rallavex.pawfit.broadcast.BindWifiRespBroadcast
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.isSameNetworkDataList
import com.rallavex.pawfit.ext.isSameWifiInfoList
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.ext.toWifiInfo
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocations
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class P2HomeWifiViewModel(
    private val petDataRepository: PetDataRepository,
    private val trackDataRepository: TrackDataRepository,
) : TagStatusNoLiveViewModel() {
    private val user = AppUser.getCurrent()

    /**
     * One receiver serves every call. setHomeWifi installs a listener on it only while it waits
     * for the tracker's reply.
     */
    private val wifiRespBroadcast = BindWifiRespBroadcast()

    private val app by lazy { App.instance }

    private val broadcaster by lazy { LocalBroadcastManager.getInstance(app) }

    init {
        broadcaster.registerReceiver(wifiRespBroadcast, BindWifiRespBroadcast.getIntentFilter())
    }

    override fun onCleared() {
        broadcaster.unregisterReceiver(wifiRespBroadcast)
        super.onCleared()
    }

    fun setHomeWifi(
        pet: PetRecord,
        wifis: List<WifiData>,
        wifiLocationsOnScan: WifiLocationsOnScan?
    ) {
        viewModelScope.launch {
            // If the chosen networks match the pet's current ones, nothing is reported and nothing
            // waits. Only updateWiFiLocationWhenFail runs, and its result picks the success or
            // error tag.
            if (pet.allWifis().isSameNetworkDataList(wifis)) {
                val result = updateWiFiLocationWhenFail(pet,wifis)
                when(result) {
                    is HttpResponse.Content -> tagSuccess.setNoLiveValue(TagSuccess(SET_SUCCESS_TAG)
                    )
                    is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(SET_ERROR_TAG, result.error)
                    )
                }
                return@launch
            }
            // Each network's location comes from the first available source: the best stored
            // location for its MAC, then its own latLng, then the scan result for that MAC. If
            // none has one, the location is null. This runs off the main thread.
            val pairs = withContext(Dispatchers.Default) {
                wifis.map{
                    val best = WifiLocations.getInstance(it.macAddress).getBestLocation()
                    return@map if (best != null) {
                        it to best.latLng
                    } else if (it.latLng != null) {
                        it to it.latLng
                    } else {
                        it to wifiLocationsOnScan?.getLatLngForMac(it.macAddress)
                    }
                }
            }
            val wifiInfos = pairs.map {
                it.first.toWifiInfo(it.second)
            }
            val resultSingle = trackDataRepository.reportWifiLocations(user,pet.tid,pairs)
            val reportResult = resultSingle.toSuspendRequestSingle()
            // An Error runs the fallback update and posts the error tag. Any other result that is
            // not Content ends the call without posting a tag.
            if (reportResult is HttpResponse.Error) {
                updateWiFiLocationWhenFail(pet,wifis)
                tagError.setNoLiveValue(TagThrowable(SET_ERROR_TAG, reportResult.error)
                )
                return@launch
            } else if (reportResult !is HttpResponse.Content) {
                return@launch
            }
            val response = try {
                // The wait lasts the tracker period in seconds times 1000 ms, so a period of 60
                // gives 60000 ms. A timeout yields null, which leads to the verification branch
                // below.
                withTimeoutOrNull(Const.getTrackerPeriod(false) * 1000L) {
                    suspendCancellableCoroutine<BindWifiRespBroadcast.Response> { coroutine ->
                        wifiRespBroadcast.setListener {
                            // Broadcasts for other trackers are ignored, so only this pet's reply
                            // resumes the wait.
                            if (it.trackId == pet.tid) {
                                coroutine.resume(it)
                            }
                        }
                    }
                }
            } finally {
                // This runs on success, timeout or cancellation alike. Afterward the receiver no
                // longer holds this call's continuation.
                wifiRespBroadcast.setListener {
                    //empty
                }
            }

            if (response?.isSettingSuccess == true) {
                // Only the first 10 networks are saved, even though every network was reported
                // above.
                petDataRepository.saveHomeWifis(user, pet,wifiInfos.take(10)).awaitFirst()
                tagSuccess.setNoLiveValue(TagSuccess(SET_SUCCESS_TAG)
                )
            } else {
                // 如果无法确认追踪器是否设置成功
                // 那么直接请求家庭wifi进行比对
                val getResult = petDataRepository.getHomeWifis(user,pet).toSuspendRequestSingle()
                if (getResult is HttpResponse.Error) {
                    updateWiFiLocationWhenFail(pet,wifis)
                    tagError.setNoLiveValue(TagThrowable(SET_ERROR_TAG, getResult.error)
                    )
                    return@launch
                } else if (getResult !is HttpResponse.Content) {
                    return@launch
                }
                // A match counts as success. A mismatch runs the fallback update and reports
                // SET_TIMEOUT_TAG with an empty Throwable.
                if (pet.homeWifis.isSameWifiInfoList(wifiInfos)) {
                    tagSuccess.setNoLiveValue(TagSuccess(SET_SUCCESS_TAG)
                    )
                } else {
                    updateWiFiLocationWhenFail(pet, wifis)
                    tagError.setNoLiveValue(TagThrowable(SET_TIMEOUT_TAG, Throwable())
                    )
                }
            }
        }
    }

    private suspend fun updateWiFiLocationWhenFail(
        pet: PetRecord,
        wifis: List<WifiData>
    ): HttpResponse<Boolean> {
        // A pet without a tracker gets Content(true) and no request is made, so callers treat that
        // case as success.
        return if (pet.hasTracker()) {
            suspendRequest {
                app.p3TrackerRepository.setHomeWifiLocations(user,pet, wifis.map { it.toWifiInfo() })
            }
        } else {
            HttpResponse.Content(true)
        }
    }


    companion object {
        const val TAG = "P2HomeWifiViewModel"

        /**
         * These tags let observers of tagSuccess and tagError tell the three outcomes of
         * setHomeWifi apart.
         */
        const val SET_SUCCESS_TAG = "SetHomeWifiSuccess"
        const val SET_ERROR_TAG = "SetHomeWifiError"
        const val SET_TIMEOUT_TAG = "SetHomeWifiTimeOut"

    }
}
