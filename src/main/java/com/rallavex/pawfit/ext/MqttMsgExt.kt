/*
 * Tells whether a message type number is one of the nine special types listed below.
 */
package com.rallavex.pawfit.ext

fun isSpecialMsgType(type: Int): Boolean {
    return when(type) {
        1,
        4, 7, 111, 118, 125, 134,203,204 -> true

        else -> false
    }
}
