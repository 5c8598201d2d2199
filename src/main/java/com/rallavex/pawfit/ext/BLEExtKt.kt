/*
 * Stores the bytes as the characteristic's value, then asks gatt to write this characteristic.
 */
package com.rallavex.pawfit.ext

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

fun BluetoothGattCharacteristic.writeBytes(
    gatt: BluetoothGatt,
    byteArray: ByteArray
) {
    value = byteArray
    gatt.writeCharacteristic(this)
}
