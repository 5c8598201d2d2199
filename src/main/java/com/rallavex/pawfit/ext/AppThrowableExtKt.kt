/*
 * Turns a Throwable into a message by delegating to toPayErrorName().
 */
package com.rallavex.pawfit.ext

fun Throwable.toErrorMessage(): String {
    return toPayErrorName()
}
