/*
 * Decides whether a pet's device or an identity is reachable over Bluetooth, using the app-wide
 * keepBleScanner and p3BleManager from App.instance. A live p3BleManager connection counts first
 * where it is checked. Otherwise a device is reachable only if the scanner recently saw a device
 * with the expected name.
 */
package com.rallavex.pawfit.ext

import android.bluetooth.BluetoothDevice
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

/**
 * Bonding in progress does not equal BOND_BONDED, so it counts as not bound.
 */
fun BluetoothDeviceWrapper.isBound(): Boolean {
    return bondState == BluetoothDevice.BOND_BONDED
}

fun BasePetRecord.isPetDeviceReachable(): Boolean {
    // A null or blank device name returns false before the scanner is queried.
    val deviceName = deviceName()?.takeIf { it.isNotBlank() } ?: return false
    val app = App.instance
    val bleScanner = app.keepBleScanner
    // Only TR3-or-above pets check the p3BleManager connection; other pets rely on the scan alone.
    return if (isTR3OrAbove) {
        val bleManager = app.p3BleManager
        if (bleManager.isConnected(identity)) {
            return true
        }
        bleScanner.findRecentDeviceByName(name = deviceName) != null
    } else {
        bleScanner.findRecentDeviceByName(name = deviceName) != null
    }
}

/**
 * Unlike isPetDeviceReachable, this checks the connection for any identity and scans for the name
 * that pawfitDeviceName derives from it.
 */
fun isIdentityReachable(identity: String): Boolean {
    val app = App.instance
    val bleScanner = app.keepBleScanner
    val bleManager = app.p3BleManager
    if (bleManager.isConnected(identity)) {
        return true
    }
    return bleScanner.findRecentDeviceByName(name = identity.pawfitDeviceName()) != null
}
