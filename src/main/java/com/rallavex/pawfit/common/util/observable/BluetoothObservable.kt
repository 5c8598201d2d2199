package com.rallavex.pawfit.common.util.observable

import com.rallavex.pawfit.mvp.holder.ScanBluetoothHolder
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Phone Bluetooth discovery as a stream.
 */
object BluetoothObservable {

    /**
     * Starts the holder's discovery and emits each device it finds. Completes when the discovery
     * finishes or after [time] [unit], whichever comes first; the listener is removed then. With
     * Bluetooth off nothing is found and the stream completes at once.
     */
    fun scanDevices(holder: ScanBluetoothHolder, time: Long, unit: TimeUnit): Observable<BluetoothDeviceWrapper> {
        return Observable.create<BluetoothDeviceWrapper> { emitter ->
            val listener = object : ScanBluetoothHolder.OnBLEScanListener {
                override fun onDeviceFound(device: BluetoothDeviceWrapper) {
                    emitter.onNext(device)
                }

                override fun onDiscoveryFinished() {
                    emitter.onComplete()
                }
            }
            holder.addListener(listener)
            emitter.setCancellable {
                holder.removeListener(listener)
                holder.cancelDiscovery()
            }
            if (!holder.startDiscovery()) {
                emitter.onComplete()
            }
        }.takeUntil(Observable.timer(time, unit))
    }
}
