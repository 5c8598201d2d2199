/*
 * Treats errorCode values 319, 305 and 304 as payment errors with short names; any other code
 * falls back to getErrorMessage().
 */
package com.rallavex.pawfit.ext

fun Throwable.isPayErrorCode(): Boolean {
    val code = errorCode
    return code == 319 || code == 305 || code == 304
}

fun Throwable.toPayErrorName(): String {
    return when (errorCode) {
        319 -> "Pending"
        305 -> "Recurring"
        304 -> "OutSize"
        else -> getErrorMessage()
    }
}
