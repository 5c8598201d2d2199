/*
 * Lists pairs of GATT service and characteristic UUIDs, each as a singleton subtype of a sealed
 * class. isNotify is true only for the characteristics named as responses. Callers can run
 * validate on incoming bytes before parsing them, and only ProtocolResponseManager overrides the
 * default. Equality needs the same runtime class and both matching UUIDs.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.toInt
import java.util.UUID

sealed class BleType private constructor(
    val serviceUuid: UUID,
    val characteristicUuid: UUID,
    val isNotify: Boolean
) {
    /**
     * The default accepts every payload, including an empty array.
     */
    open fun validate(byteArray: ByteArray): Boolean {
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check runs first, so the cast below cannot fail. Because each singleton has
        // its own class, two different objects never compare equal, even if their UUIDs match.
        if (javaClass != other?.javaClass) return false

        other as BleType

        if (serviceUuid != other.serviceUuid) return false
        if (characteristicUuid != other.characteristicUuid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serviceUuid.hashCode()
        // Hashes the same two UUIDs that equals compares, so hashing stays consistent with
        // equality.
        result = 31 * result + characteristicUuid.hashCode()
        return result
    }

    /**
     * WifiManager and WifiResponseManager share a service and differ only in characteristic, the
     * second one carrying notifications.
     */
    object WifiManager : BleType(
        serviceUuid = UUID.fromString("11110030-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110031-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = false
    )

    object WifiResponseManager : BleType(
        serviceUuid = UUID.fromString("11110030-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110032-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = true
    )

    object Light : BleType(
        serviceUuid = UUID.fromString("11110010-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110011-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = false
    )

    /**
     * Shares its service with ClearAudio, TransAudio and PlayAudio. It is the only one of those
     * four that carries notifications.
     */
    object AudioResponseManager : BleType(
        serviceUuid = UUID.fromString("11110020-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110024-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = true
    )

    object ProtocolResponseManager : BleType(
        serviceUuid = UUID.fromString("11110060-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110062-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = true
    ) {
        override fun validate(byteArray: ByteArray): Boolean {
            // An empty array is rejected before the length header is read.
            if (byteArray.isEmpty()) return false
            // The first two bytes hold the payload length, decoded by the toInt extension.
            val length = byteArray.toInt(0, 2)
            AppLog.debug("BLEProtocolResponseValueFactory $length ${byteArray.size}")
            // The frame must hold the two header bytes plus the payload. With a length of 10, an
            // 11-byte array is rejected and an array of 12 or more bytes passes.
            if (byteArray.size < (length + 2)) {
                return false
            }
            return true
        }
    }

    object ClearAudio : BleType(
        serviceUuid = UUID.fromString("11110020-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110021-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = false
    )

    object TransAudio : BleType(
        serviceUuid = UUID.fromString("11110020-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110022-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = false
    )

    object PlayAudio : BleType(
        serviceUuid = UUID.fromString("11110020-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110023-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = false
    )

    object LightResponse : BleType(
        serviceUuid = UUID.fromString("11110010-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110012-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = true
    )

    object ProtocolManager : BleType(
        serviceUuid = UUID.fromString("11110060-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110061-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = false
    )

    object SendTestManager : BleType(
        serviceUuid = UUID.fromString("11110040-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110041-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = false
    )

    object PwdManager : BleType(
        serviceUuid = UUID.fromString("11110050-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110051-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = false
    )

    object PwdResponseManager : BleType(
        serviceUuid = UUID.fromString("11110050-b5a3-f393-e0a9-e50e24dcca9e"),
        characteristicUuid = UUID.fromString("11110052-b5a3-f393-e0a9-e50e24dcca9e"),
        isNotify = true
    )
}
