/*
 * Adds each PendingIntent mutability flag only from the API level that defines it, API 23 for
 * immutable and API 31 for mutable; otherwise flags pass unchanged.
 */
package com.rallavex.pawfit.ext

import android.app.PendingIntent
import android.os.Build

fun Int.withImmutableFlag(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        or(PendingIntent.FLAG_IMMUTABLE)
    } else {
        this
    }
}

fun Int.withMutableFlag(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        or(PendingIntent.FLAG_MUTABLE)
    } else {
        this
    }
}
