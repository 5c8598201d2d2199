/*
 * Wraps a scanned BluetoothDevice with its scan time. Equality and hashing use only the device, so
 * two entries that differ just in lastScanTime collapse into one in sets and maps.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.bluetooth.BluetoothDevice

class BleDevices(
        val bluetoothDevice: BluetoothDevice,
        private val lastScanTime: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BleDevices

        if (bluetoothDevice != other.bluetoothDevice) return false

        return true
    }

    override fun hashCode(): Int {
        return bluetoothDevice.hashCode()
    }
}
