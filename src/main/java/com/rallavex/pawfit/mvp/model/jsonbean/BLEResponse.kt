/*
 * Wraps a BLE outcome as either a Content holding a value or an Error holding a
 * BLEConnectException; toString prefixes each case with a label, while describe gives the bare
 * value text or the error with its message.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException

sealed class BLEResponse<out T> {

    class Content<out T>(
        val value: T
    ) : BLEResponse<T>()

    class Error<out T>(
        val error: BLEConnectException
    ) : BLEResponse<T>()

    override fun toString(): String {
        return when (this) {
            is Content -> "BLEResponseContent $value"
            is Error -> "BLEResponseContentError $error, ${error.message}"
            else -> "$this"
        }
    }

    fun describe() : String{
        return when (this) {
            is Content -> value.toString()
            is Error -> "$error, ${error.message}"
            else -> "$this"
        }
    }
}
