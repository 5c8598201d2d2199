/*
 * Presenter for home Wi-Fi networks: each method builds an RxJava chain against a repository,
 * moves results to the main thread and registers the subscription through the delegated
 * IDisposables `add`, so it can be disposed along with the presenter. The pet methods report their
 * outcome through the caller's callback, while the tracker method reports to the view.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.ext.toWifiInfo
import com.rallavex.pawfit.mvp.contract.MultiHomeWifiContract
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class MultiHomeWifiPresenter(
    private val view: MultiHomeWifiContract.IView,
    private val petDataRepository: PetDataRepository,
    private val trackDataRepository: TrackDataRepository
) : MultiHomeWifiContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Success and failure are reduced to a boolean; whatever the repository emits is ignored.
     */
    override fun setHomeWifi(
        pet: PetRecord,
        wifis: List<WifiInfo>,
        callback: (Boolean) -> Unit
    ) {
        add(
            petDataRepository.saveHomeWifis(
                getCurrentUserRecord(),
                pet,
                // only the first 10 networks are saved
                wifis.take(10)
            ).observeOnMainThread()
                .subscribe(Consumer {
                    callback(true)
                }, Consumer {
                    callback(false)
                })
        )
    }

    override fun setTrackerHomeWifi(
        tracker: TrackerRecord,
        wifis: List<WifiData>
    ) {
        // The user is read once, on the calling thread, before any work is scheduled.
        val user = getCurrentUserRecord()
        // Filled inside `flatMap` on a background thread and read in the success consumer after
        // `observeOnMainThread`, so the view receives the converted list.
        val pairs = mutableListOf<WifiInfo>()
        add(
            Observable.fromCallable {
                // Because of `subscribeOnIo`, the `toLatLng` conversion runs off the main thread;
                // two WifiData inputs yield two pairs in the same order.
                wifis.map { wifiData ->
                    wifiData to wifiData.toLatLng()
                }
            }.subscribeOnIo()
                .flatMap {
                    pairs.addAll(
                        it.map { (wifi, location) ->
                            wifi.toWifiInfo(location)
                        }
                    )
                    // The repository receives the raw WifiData and location pairs, not the
                    // converted WifiInfo list.
                    trackDataRepository.reportWifiLocations(user, tracker.tid, it)
                }.observeOnMainThread()
                .subscribe(Consumer {
                    // The view gets the list first, then the success signal.
                    view.showData(pairs)
                    view.showSuccess("SetHomeWifiSuccess")
                }, Consumer {
                    view.showFail("SetHomeWifiFail", it.getErrorMessage())
                })
        )
    }

    /**
     * The fetched value is discarded; a null argument means success.
     */
    override fun queryHomeWifi(pet: PetRecord, callback: (error: Throwable?) -> Unit) {
        add(
            petDataRepository.getHomeWifis(getCurrentUserRecord(), pet)
                .observeOnMainThread()
                .subscribe(Consumer {
                    callback(null)
                }, Consumer {
                    callback(it)
                })
        )
    }

    /**
     * The suspend repository call is wrapped as an Observable, and the repository is taken from
     * the App singleton rather than the constructor.
     */
    override fun setPetHomeWifi(pet: PetRecord, wifis: List<WifiInfo>, callback: (error: Throwable?) -> Unit) {
        add(
            suspendToObservable {
                App.instance.p3TrackerRepository
                    .setHomeWifiLocations(getCurrentUserRecord(), pet, wifis)
            }
                .observeOnMainThread()
                .subscribe(Consumer {
                    callback(null)
                }, Consumer {
                    callback(it)
                })
        )
    }


}
