/*
 * Turns one pet into a stream that emits the pet once its tracker's bluetooth is usable. A pet
 * that is already requesting, whose isOpen(120000L) is true, or that is TR3 or above, is emitted
 * at once. Otherwise the code sets the requesting flag, asks the repository to open bluetooth, and
 * chains into the wait for the tracker's reply. An error clears the flag again.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.observable.BluetoothListenerObservable
import com.rallavex.pawfit.ext.isOutOfLocation
import com.rallavex.base.ext.applySchedulers
import com.rallavex.pawfit.ext.setFirstBinding
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.ObservableSource

class QueryBluetoothLocationMapper(
    private val presenter: TrackerLocationPresenter,
    private val user: UserRecord,
    private val bluetoothObservable: BluetoothListenerObservable
) : (BasePetRecord) -> ObservableSource<out BasePetRecord> {
    override fun invoke(pet: BasePetRecord): ObservableSource<out BasePetRecord> {

        AppLog.info("openBlueTooth " + pet.name + " " + pet.tid)
        return pet.notNullTrackerExtras.run {
            val isOutOfAutoLocation = pet.isOutOfLocation()
            AppLog.info("openBlueTooth " + pet.name + " " + pet.tid + " " + blueOpenTime + " " + lastBluetoothOpenSecond + " " + this.isOpen(120000L))
            // Checking the requesting flag first means a pet already waiting is passed through
            // without a second open request.
            if (isBlueToothRequesting || this.isOpen(120000L) || isTR3OrAbove) {
                pet.setFirstBinding(false)
                Observable.just(pet)
            } else {
                pet.notNullTrackerExtras.isBlueToothRequesting = true
                // Duration sent to openBlueTooth is 1800 when the pet is out of location and 600
                // otherwise; the log divides by 60, so it prints 30 or 10.
                val min: Long = if (isOutOfAutoLocation) 1800 else 10 * 60
                Logger.d("openBlueTooth " + pet.name + " " + pet.tid + ", min = " + min / 60)
                // Order of the chain: reset the flag on a repository error, clear first binding,
                // swap the boolean for the pet, then wait for the reply.
                presenter.trackDataRepository.openBlueTooth(user, pet, min)
                    .doOnError(ResetBluetoothRequestingOnError(pet))
                    .doOnNext(ResetPetStateAction(pet))
                    .map(BluetoothPetMapper(pet))
                    .flatMap(BluetoothResponseFlatMapper(bluetoothObservable, pet))
                    .applySchedulers()
            }
        }
    }
}
