/*
 * Reports a device fix as the home location of the user's tracker pets whose home Wi-Fi is among
 * the scanned networks. The pets are filtered, each qualifying pet is updated through the
 * repository, and the view gets one result: false for a stale fix or any failure, true on
 * completion. The updating flag blocks overlapping reports until the current one ends.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.applySchedulers
import com.rallavex.base.ext.isNearlyEqual
import com.rallavex.imap.DeviceLocation
import com.rallavex.imap.ILatLng
import com.rallavex.imap.ISphericalUtil
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.PetHomeLocationContract
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.value.TypeConst
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class PetHomeLocationPresenter(
    private val view: PetHomeLocationContract.IView,
    private val petRepository: PetDataRepository
) : PetHomeLocationContract.Presenter, IDisposables {

    private val disposables = IDisposablesImpl()
    private var updating = false

    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun reportLocation(location: DeviceLocation, wifiList: Set<String>) {
        if (!location.isRecent()) {
            view.showResult(false)
            return
        }
        if (updating) {
            return
        }
        // A missing user ends the call silently: the view gets no result and updating stays false.
        val user = AppUser.getUser() ?: return
        updating = true
        val observable = Observable.fromIterable(user.pets)
            .filter { pet ->
                if (!pet.hasTracker()) {
                    return@filter false
                }
                if (wifiList.contains(pet.homeWifiAddress)) {
                    // A stored accuracy of about zero passes at once, skipping the distance test.
                    if (pet.accuracy.isNearlyEqual(0.0)) {
                        return@filter true
                    }
                    val distance = ISphericalUtil.computeDistance(
                        ILatLng(pet.homeLat, pet.homeLng),
                        ILatLng(location.latitude, location.longitude)
                    )
                    // && binds before ||. For example, stored accuracy 80 with new accuracy 30
                    // passes at any distance, while stored 20 with new 30 passes only if the
                    // distance reaches the minimum and the new accuracy is under 500.
                    distance >= TypeConst.homeLocation.minUpdateDistance() && location.accuracy < 500 || pet.accuracy > location.accuracy
                } else {
                    false
                }
            }
            .flatMap {
                petRepository.updateHomeLocation(user, it, location, true)
            }
            .applySchedulers()
        val disposable = observable
            .subscribe(
                {

                }, {
                    updating = false
                    view.showResult(false)
                }, {
                    // Runs even when no pet passed the filter, so true does not mean any location
                    // was written.
                    view.showResult(true)
                    updating = false
                })

        add(disposable)
    }


}
