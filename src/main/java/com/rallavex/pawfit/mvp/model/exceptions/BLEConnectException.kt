/*
 * Models Bluetooth connection failures as a closed set of singleton exceptions, each turning
 * itself into user-facing text through toMessage, mostly by looking up a string resource. Because
 * the class is sealed, a when over BLEConnectException can cover every case without an else
 * branch. toBLEResponseError wraps the same instance in BLEResponse.Error, so a failure can travel
 * as a result value instead of being thrown.
 */
package com.rallavex.pawfit.mvp.model.exceptions

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse

sealed class BLEConnectException : Exception() {
    /**
     * Text is resolved on each call, not when the object is created.
     */
    abstract fun toMessage(): String

    /**
     * Generic in T so one singleton can fill an error result of any payload type.
     */
    fun <T> toBLEResponseError(): BLEResponse.Error<T> {
        return BLEResponse.Error(this)
    }

    object BLENotFoundException : BLEConnectException() {
        override fun toMessage(): String {
            return getString(R.string.ble_not_found)
        }
    }

    object BLENotOpenException : BLEConnectException() {
        override fun toMessage(): String {
            return getString(R.string.ble_not_open)
        }

    }

    object BLEPWDErrorException : BLEConnectException() {
        override fun toMessage(): String {
            return getString(R.string.incorrect_ble_pwd)
        }
    }

    object BLEWriteNotResponseException : BLEConnectException() {
        override fun toMessage(): String {
            return getString(R.string.error_device_not_response)
        }
    }

    /**
     * This case and several below return an empty string rather than resource text.
     */
    object BLESetMtuFailException : BLEConnectException() {
        override fun toMessage(): String {
            return ""
        }
    }

    object BLEDisConnectException : BLEConnectException() {
        override fun toMessage(): String {
            return getString(R.string.ble_not_found)
        }
    }

    object BLEOutOfCountException : BLEConnectException() {
        override fun toMessage(): String {
            return ""
        }
    }

    object WriteCheckFailException : BLEConnectException() {
        override fun toMessage(): String {
            return ""
        }
    }

    object HttpTransmittedException : BLEConnectException() {
        override fun toMessage(): String {
            return ""
        }

    }

    object BLEDescriptorWriteFail : BLEConnectException() {
        override fun toMessage(): String {
            return getString(R.string.fail_to_request_ble)
        }
    }

    object GattCharacteristicNotFoundException : BLEConnectException() {
        override fun toMessage(): String {
            return getString(R.string.not_ble_service)
        }
    }

    object GATTNotConnectedException : BLEConnectException() {
        override fun toMessage(): String {
            return getString(R.string.fail_to_connect_ble)
        }
    }
}
