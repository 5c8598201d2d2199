/*
 * Supplies a fresh BluetoothListenerObservable on each invoke, through the one shared provider
 * held in the companion object.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.common.util.observable.BluetoothListenerObservable

internal class BluetoothListenerObservableProvider : () -> BluetoothListenerObservable {

    override fun invoke() = BluetoothListenerObservable()

    companion object {
        val instance = BluetoothListenerObservableProvider()
    }
}
