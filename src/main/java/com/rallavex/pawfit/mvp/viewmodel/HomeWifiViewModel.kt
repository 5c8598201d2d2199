/*
 * Sets a pet's home Wi-Fi networks in three stages: it looks up a best-known location for each
 * network, reports the list to the tracker service, then waits for a broadcast saying the tracker
 * applied it. All stages run in order inside one coroutine in setHomeWifi. A confirmed result
 * saves up to ten networks locally. A missing or negative confirmation instead triggers a re-query
 * of the home Wi-Fi list. Every published outcome goes through tagSuccess or tagError with one of
 * the companion tags.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.broadcast.BindWifiRespBroadcast
import com.rallavex.pawfit.ext.isSameWifiInfoList
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.ext.toWifiInfo
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocations
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.rx2.awaitSingle
import kotlin.coroutines.resume

class HomeWifiViewModel(
    private val petDataRepository: PetDataRepository,
    private val trackDataRepository: TrackDataRepository,
    private val bindWifiRespBroadcast: BindWifiRespBroadcast
) : TagStatusNoLiveViewModel() {

    private val user = AppUser.getUser()

    fun setHomeWifi(pet: PetRecord, wifis: List<WifiData>) {
        viewModelScope.launch {

            // Lookups run on Dispatchers.IO. Each pair may carry a null location, which the later
            // ?. calls pass on as a null latLng.
            val wifiLimitList = withContext(Dispatchers.IO) {
                wifis.map { wifiData ->
                    wifiData to WifiLocations.getInstance(wifiData.macAddress).getBestLocation()
                }
            }

            // Built once and reused both for the local save and for the comparison in the fallback
            // check.
            val wifiInfos = wifiLimitList.map { (wifiData, location) ->
                wifiData.toWifiInfo(location?.latLng)
            }

            // A network error is published as SET_HOME_WIFI_ERROR and ends the coroutine before
            // any wait on the broadcast.
            val request = trackDataRepository.reportWifiLocations(user, pet.tid, wifiLimitList.map { (wifiData, location) -> wifiData to location?.latLng }).toSuspendRequestSingle()
            if (request is HttpResponse.Error) {
                tagError.setNoLiveValue( TagThrowable(
                        tag = SET_HOME_WIFI_ERROR, throwable = request.error
                    )
                )
                return@launch
            }

            // A response that is neither Error nor Content ends the run without publishing any
            // tag.
            if (request !is HttpResponse.Content) {
                return@launch
            }

            // Null when 30,000 ms pass without a matching broadcast. The finally block then swaps
            // in a no-op listener, whether the wait ended by timeout, by result or by
            // cancellation.
            val receiveSuccess = try {
                withTimeoutOrNull(30 * 1000) {
                    suspendCancellableCoroutine<BindWifiRespBroadcast.Response> {
                        // Broadcasts for other trackers are ignored. The isActive check keeps a
                        // late broadcast from resuming a continuation that the timeout already
                        // cancelled.
                        bindWifiRespBroadcast.setListener { wifiSettingResp ->
                            if (wifiSettingResp.trackId == pet.tid && it.isActive) {
                                it.resume(wifiSettingResp)
                            }
                        }
                    }
                }

            } finally {
                // Replace the listener with a no-op
                bindWifiRespBroadcast.setListener {

                }
            }

            // A timeout (null) and an explicit failure both fall through to the server query
            // below.
            if (receiveSuccess != null && receiveSuccess.isSettingSuccess) {
                petDataRepository.saveHomeWifis(user, pet, wifiInfos.take(10)).awaitSingle()
                tagSuccess.setNoLiveValue( TagSuccess(
                        tag = SET_HOME_WIFI_SUCCESS
                    )
                )
                return@launch
            }

            //receive 失败时查询确认平台是否真正设置成功
            val petResponse = petDataRepository.getHomeWifis(user, pet).toSuspendRequestSingle()
            if (petResponse is HttpResponse.Content) {
                // Success is decided by comparing pet.homeWifis with the list just sent. A
                // mismatch is reported under the timeout tag with an empty Throwable.
                if (pet.homeWifis.isSameWifiInfoList(wifiInfos)) {
                    //设置居家wifi直接成功
                    tagSuccess.setNoLiveValue( TagSuccess(
                            tag = SET_HOME_WIFI_SUCCESS
                        )
                    )
                } else {
                    //设置居家wifi失败
                    tagError.setNoLiveValue( TagThrowable(
                            tag = SET_HOME_WIFI_TIME_OUT, throwable = Throwable()
                        )
                    )
                }
            } else if (petResponse is HttpResponse.Error) {
                // A failed confirmation query reports SET_HOME_WIFI_ERROR rather than the timeout
                // tag.
                tagError.setNoLiveValue( TagThrowable(
                        tag = SET_HOME_WIFI_ERROR, throwable = petResponse.error
                    )
                )
            }

        }
    }

    companion object {
        const val SET_HOME_WIFI_SUCCESS = "SetHomeWifiSuccess"
        const val SET_HOME_WIFI_ERROR = "SetHomeWifiError"
        const val SET_HOME_WIFI_TIME_OUT = "SetHomeWifiTimeOut"
    }
}
