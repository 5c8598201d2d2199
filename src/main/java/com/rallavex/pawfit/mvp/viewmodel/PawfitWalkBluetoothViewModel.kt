/*
 * Opens Bluetooth on the trackers of the pets in a walk. findBluetoothPets turns walk entries into
 * the tracker records that qualify, and connectPets asks the repository to open Bluetooth on each
 * one, then waits for a matching listener response. The isBlueToothRequesting and isBlueOpen flags
 * on each pet's tracker extras are the shared state that stops a pet from being asked twice.
 * Subscriptions go into the delegated disposables, which are released in onCleared.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.withCount
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.observable.BluetoothListenerObservable
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.isSupportBluetooth
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.setFirstBinding
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

@StabilityInferred(parameters = 0)
class PawfitWalkBluetoothViewModel(
    private val trackDataRepository: TrackDataRepository
) : ViewModel(),
    IDisposables by IDisposablesImpl() {

    /**
     * Read once when the view model is built, and getUser returns this same record, so a later
     * change of current user is not seen here.
     */
    private val user = getCurrentUserRecord()

    override fun onCleared() {
        // Disposing before super stops pending open requests and response waits together with the
        // screen.
        dispose()
        super.onCleared()
    }



    /**
     * 请求打开设备的蓝牙，并等待设备的蓝牙响应
     */
    fun connectPets(
        bluetoothListenerObservable: BluetoothListenerObservable,
        bluetoothPets: List<BasePetRecord>
    ) {
        Observable.fromIterable(bluetoothPets)
            .withCount(4) {
                flatMap { pet ->
                    AppLog.debug("openBlueTooth ${pet.name} ${pet.tid}")
                    val extras = pet.notNullTrackerExtras
                    when {
                        // A pet with a request already running, with isOpen(120000L) true, or on a
                        // TR3 or later tracker is passed through without a new request.
                        extras.isBlueToothRequesting || extras.isOpen(120000L) || extras.isTR3OrAbove -> {
                            pet.setFirstBinding(false)
                            Observable.just(pet)
                        }
                        else -> {
                            Logger.d("openBlueTooth ${pet.name} ${pet.tid}")
                            // The flag is set before the request so that an overlapping call skips
                            // this pet; it is cleared on error or once the response arrives.
                            pet.notNullTrackerExtras.isBlueToothRequesting = true
                            trackDataRepository.openBlueTooth(
                                getUser(),
                                pet,
                                1800L
                            ).doOnError {
                                pet.notNullTrackerExtras.isBlueToothRequesting = false
                            }.doOnNext {
                                pet.setFirstBinding(false)
                            }.map {
                                pet
                            }.flatMap {
                                // Only a listener response whose trackId equals this pet's tid
                                // counts, and the wait is limited to 30 seconds.
                                bluetoothListenerObservable.awaitResponse(
                                    finder = { response -> response.trackId == pet.tid },
                                    duration = 30L,
                                    unit = TimeUnit.SECONDS
                                )
                                    .map {
                                        pet
                                    }
                                    .doOnNext {
                                        pet.notNullTrackerExtras.isBlueOpen = true
                                        pet.notNullTrackerExtras.isBlueToothRequesting = false
                                    }.doOnError {
                                        pet.notNullTrackerExtras.isBlueToothRequesting = false
                                    }
                            }.onErrorResumeNext(Observable.empty())
                        }
                    }
                }
            }
            .toList()
            .toObservable()
            .observeOnMainThread()
            .subscribe({ }, {}).also { add(it) }
    }

    fun getUser(): UserRecord {
        return user
    }

    /**
     * 收集能支持蓝牙的设备
     */
    fun findBluetoothPets(
        user: UserRecord,
        walkPets: List<IWalkPet>
    ): List<BasePetRecord> {
        val pets1 = mutableListOf<BasePetRecord>()
        // Entries with a null or empty deviceId, or with no matching base pet for the user, are
        // skipped.
        walkPets.forEach {
            val deviceId = it.walkExtras.deviceId
            if (!deviceId.isNullOrEmpty()) {
                val base = user.getBasePetByIdentity(deviceId) ?: return@forEach
                pets1.add(base)
            }
        }
        val list = mutableListOf<BasePetRecord>()
        pets1.forEach {
            // && binds tighter than ||, so a TR3 or later pet qualifies even without a tracker,
            // Bluetooth support or online state; a pet that is offline but not TR3 or later is
            // dropped.
            if (it.hasTracker() && it.isSupportBluetooth() && it.trackerExtras?.isOnline == true || it.isTR3OrAbove) {
                list.add(it)
            }
        }
        return list
    }
}
