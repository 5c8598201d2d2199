/*
 * Saves a pet's home Wi-Fi setting for a tracker and tells the view whether it worked.
 * submitWifiSetting first runs a tracker request and resets the pet's home location on each
 * emission. It then updates the pet profile with the Wi-Fi address and SSID, reporting success or
 * failure on the main thread.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.WifiSettingContract
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class WifiSettingPresenter(
    private val view: WifiSettingContract.IView,
    private val petDataRepository: PetDataRepository,
    private val trackDataRepository: TrackDataRepository
) : WifiSettingContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun submitWifiSetting(pet: PetRecord, tid: Long, wifi: WifiData?, location: DeviceLocation?) {
        val user = AppUser.getUser()
        // With no Wi-Fi chosen, the profile gets PetRecord.EMPTY_WIFI as its address and an empty
        // SSID.
        val bssid = wifi?.bssid ?: PetRecord.EMPTY_WIFI
        val ssid = wifi?.ssid ?: ""
        val map = hashMapOf<String, Any?>("homeWifiAddress" to bssid, "ssid" to ssid)
        val locationSource = if (wifi == null) {
            trackDataRepository.queryPower(user, tid).doOnNext {
                // blockingFirst waits for the home location update inside doOnNext, so the profile
                // update below starts only after it has finished.
                petDataRepository.updateHomeLocation(user, pet, null, false)
                    .blockingFirst()
            }
        } else {
            trackDataRepository.reportWifiLocation(user, tid, wifi, null).doOnNext {
                petDataRepository.updateHomeLocation(user, pet, null, false)
                    .blockingFirst()
            }
        }
        locationSource
            .flatMap { petDataRepository.updatePetProfile(user, pet, map, false) }
            .observeOnMainThread()
            .subscribe({
                // A false result from updatePetProfile is reported with the generic request error
                // string. A thrown error is reported with its own message.
                if (it) {
                    view.onSettingSucceeded(tid)
                } else {
                    "exception $it"
                    view.onSettingFailed(tid, getString2(R.string.error_send_request))
                }
            }) {
                "exception ${it.message}"
                view.onSettingFailed(tid, it.getErrorMessage())
            }.let { add(it) }
    }
}
