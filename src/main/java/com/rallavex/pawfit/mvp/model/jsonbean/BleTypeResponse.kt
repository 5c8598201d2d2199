/*
 * Sealed result of a BLE step: either the GATT characteristic obtained or the connection exception
 * raised.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.bluetooth.BluetoothGattCharacteristic
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException

sealed class BleTypeResponse {
    class Content(val chr: BluetoothGattCharacteristic) : BleTypeResponse()

    class Error(val err: BLEConnectException) : BleTypeResponse()
}
