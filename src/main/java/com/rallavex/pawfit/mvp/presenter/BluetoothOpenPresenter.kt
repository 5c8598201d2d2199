/*
 * Decides whether to show the Bluetooth-open prompt, using an app-wide flag on App.instance and a
 * stored preference in the record repository. checkBluetooth clears the flag. The next requestOpen
 * sets the flag and applies the stored preference, and later calls apply IGNORE until
 * checkBluetooth runs again.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.BluetoothOpenContract
import com.rallavex.pawfit.mvp.model.jsonbean.BlueToothOpen
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository

class BluetoothOpenPresenter(private val view: BluetoothOpenContract.IView, private val recordDataRepository: RecordDataRepository) : BluetoothOpenContract.Presenter, IDisposables by IDisposablesImpl(){

    override fun checkBluetooth() {
        setBluetoothIgnored(false)
    }



    private fun setBluetoothIgnored(value:Boolean){
        App.instance.isBluetoothOpenChecked=value
    }

    override fun requestOpen() {
        if (!isBluetoothIgnored()) {
            setBluetoothIgnored(true)
            applyOpenState(recordDataRepository.bluetoothOpen)
        } else {
            applyOpenState(BlueToothOpen.IGNORE)
        }
    }

    private fun applyOpenState(open: BlueToothOpen) {
        // CHECK shows the window with true, IGNORE shows it with false, NONE hides the dialog, and
        // any other value changes nothing.
        val openWindow = when (open) {
            BlueToothOpen.CHECK -> true
            BlueToothOpen.IGNORE -> false
            else -> null
        }
        if (openWindow != null) {
            view.showOpenWindow(openWindow)
        } else if (open == BlueToothOpen.NONE) {
            view.hideDialog()
        }
    }

    private fun isBluetoothIgnored(): Boolean {
        return App.instance.isBluetoothOpenChecked
    }


    override fun updateBluetoothOpen(open: Boolean, ignore: Boolean) {
        val blueToothOpen = if (open) {
            BlueToothOpen.CHECK
        } else {
            BlueToothOpen.IGNORE
        }
        // The chosen state is saved as the default only when ignore is true; it is applied right
        // away in either case.
        if (ignore) {
            recordDataRepository.defaultBluetoothOpen = blueToothOpen
        }
        applyOpenState(blueToothOpen)
    }
}
