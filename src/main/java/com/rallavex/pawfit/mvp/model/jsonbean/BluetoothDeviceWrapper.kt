/*
 * Wraps a BluetoothDevice, reading its name, address, bond state and type once each on first
 * access and caching them. Equality, hashing and the string form use only name and address.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

@SuppressLint("MissingPermission")
class BluetoothDeviceWrapper(
    val device: BluetoothDevice
) {

    /**
     * Cached after the first read, so a later change on the device is not seen here.
     */
    val name by lazy {
        device.name
    }

    val address by lazy {
        device.address
    }

    val bondState by lazy {
        device.bondState
    }

    val type by lazy {
        device.type
    }

    /**
     * Bond state and type are ignored, and two null names compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BluetoothDeviceWrapper

        if (name != other.name) return false
        if (address != other.address) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return buildString {
            append("BluetoothDeviceWrapper(")
            append("name=")
            append("'")
            append(name)
            append("'")
            append(", ")
            append("address=")
            append("'")
            append(address)
            append("'")
            append(")")
        }
    }
}
