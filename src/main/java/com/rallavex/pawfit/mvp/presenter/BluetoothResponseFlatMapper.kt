/*
 * Builds the stream that waits for a tracker's bluetooth reply after an open request. The incoming
 * record is ignored, and the captured pet supplies the track id that a reply must match. A
 * matching reply is swapped for the pet, then the pet is marked bluetooth-open. An error on the
 * stream clears the requesting flag.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.common.util.observable.BluetoothListenerObservable
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import io.reactivex.ObservableSource
import java.util.concurrent.TimeUnit

class BluetoothResponseFlatMapper(
    private val bluetoothObservable: BluetoothListenerObservable,
    private val pet: BasePetRecord
) : (BasePetRecord) -> ObservableSource<out BasePetRecord> {
    override fun invoke(record: BasePetRecord): ObservableSource<out BasePetRecord> {
        // wait up to 30 seconds for a bluetooth response from this pet's tracker
        return bluetoothObservable.awaitResponse({ response: BluetoothResponse -> response.trackId == pet.tid },
            30L,
            TimeUnit.SECONDS)
            .map(BluetoothResponsePetMapper(pet))
            .doOnNext(BluetoothOpenedHandler(pet))
            .doOnError(BluetoothErrorResetHandler(pet))
    }
}
