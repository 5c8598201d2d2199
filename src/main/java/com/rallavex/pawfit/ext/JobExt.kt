/*
 * Coroutine helpers. awaitOrNull logs a cancelled await and returns null. cancelSafely cancels a
 * job that is not already cancelled, reports any exception, and always returns null.
 */
package com.rallavex.pawfit.ext

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

suspend fun <T> Deferred<T>.awaitOrNull(): T? {
    return try {
        await()
    } catch (e: CancellationException) {
        AppLog.debug("await cancel $this")
        null
    }
}

fun Job.cancelSafely(cause: CancellationException? = null): Job? {
    try {
        if (!this.isCancelled) {
            this.cancel(cause)
        }
    } catch (e: Exception) {
        App.instance.bugReportTools.pushErr(e, "cancel fail")
    }
    // Returning null lets a caller clear its job reference by assigning the result.
    return null
}
