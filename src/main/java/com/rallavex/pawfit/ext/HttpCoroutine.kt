/*
 * Helpers that bridge suspend functions, RxJava Observables and callback-style APIs for network
 * calls. suspendRetryScope holds the retry and backoff logic, suspendRequest turns its result or
 * failure into an HttpResponse, and suspendToObservable exposes that result as an Observable.
 * Other helpers fan work out concurrently, add timeouts to callback suspensions, and unwrap
 * JsonResponse results.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.BaseAppHolder
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ChannelHolder
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import io.reactivex.Observable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.rx2.awaitSingle
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.random.Random

suspend fun <T> countAsync(
    count: Int,
    httpCallFunction: suspend () -> T
): Deferred<List<T>> {
    // coroutineScope waits for all children, including this async, so the returned Deferred is
    // already complete.
    return coroutineScope {
        async {
            (1..count).map {
                async {
                    httpCallFunction()
                }
            }.awaitAll()
        }
    }
}

private fun defaultCount(): Int {
    // Falls back to 2 when the holder or its retry value is null.
    return BaseAppHolder.appHolder?.retryConnectTime ?: 2
}

suspend fun <T, R> List<T>.mapToAwaitAll(
    count: Int? = null,
    function: suspend (T) -> R
): List<R> {
    return coroutineScope {
        // When a count is given, a channel of that capacity limits how many calls run at once
        val channelHolder: ChannelHolder<Unit>? = count?.let { ChannelHolder { Channel(it) } }
        try {
            map {
                async {
                    channelHolder?.getOrCreateChannel()?.send(Unit)
                    function(it).also { channelHolder?.getOrCreateChannel()?.receive() }
                }
            }.awaitAll()
        } finally {
            // Closing in finally releases the channel even when a call throws and awaitAll cancels
            // the rest.
            channelHolder?.close()
        }
    }
}

/**
 * Suspends until [block] resumes the continuation, failing after the tracker-dependent timeout.
 */
suspend inline fun <T> suspendCoroutineWithMqttTimeout(
    isTR3OrAbove: Boolean,
    crossinline block: (Continuation<T>) -> Unit
): T {
    // The tracker period is in seconds, so it is scaled to milliseconds.
    return withTimeout(Const.getTrackerPeriod(isTR3OrAbove) * 1000L) {
        suspendCancellableCoroutine {
            block(it)
        }
    }
}

/**
 * Suspends until [block] resumes the continuation, failing after [timeout] milliseconds.
 */
suspend inline fun <T> suspendCoroutineWithTimeout(
    timeout: Long,
    crossinline block: (Continuation<T>) -> Unit
): T {
    return withTimeout(timeout) {
        suspendCancellableCoroutine {
            block(ContinuationWrapper(it))
        }
    }
}

/**
 * Suspends until [block] resumes the wrapped continuation.
 */
suspend inline fun <T> suspendWithContinuationWrapper(crossinline block: (ContinuationWrapper<T>) -> Unit): T {
    return suspendCancellableCoroutine {
        block(ContinuationWrapper(it))
    }
}

suspend fun <T> suspendRequest(
    retryCount: Int = defaultCount(),
    httpCallFunction: suspend () -> T
): HttpResponse<T> {
    // Every Throwable, cancellation included, becomes an Error.
    return try {
        HttpResponse.Content(suspendRetryScope(retryCount, httpCallFunction))
    } catch (e: Throwable) {
        HttpResponse.Error(e)
    }
}

suspend fun <T> suspendRetryScope(count: Int = defaultCount(), httpCallFunction: suspend () -> T): T {
    var current = 2L
    // Runs count - 1 guarded attempts. If count is 1 or less, no guarded attempt runs and only the
    // final call below happens.
    repeat(count - 1) {
        try {
            // Only an IOException is retried. Any other exception propagates at once.
            return httpCallFunction()
        } catch (e: IOException) {
            if (it >= count || !NetworkUtil.isNetworkAvailable()) {
                // With no network, the next attempt starts without waiting.
                return@repeat
            }
            // Exponential backoff with a random delay in seconds
            current *= 2
            // The bound is exclusive: the first wait is 0 to 3 seconds, then 0 to 7, then 0 to 15.
            delay(Random.nextLong(0, current) * 1000)
        }
    }
    // The last attempt is unguarded, so its exception reaches the caller.
    return httpCallFunction()
}

fun <T> suspendToObservable(count: Int = defaultCount(), httpCallFunction: suspend () -> T): Observable<T> =
    rxSingle(Dispatchers.Default) {
        suspendRequest(count, httpCallFunction)
    }.flatMapObservable {
        // The Observable emits exactly one value or one error.
        when (it) {
            is HttpResponse.Error -> Observable.error(it.error)
            is HttpResponse.Content -> Observable.just(it.value)
        }
    }


fun <T> JsonResponse<T>.getOrThrow(): T {
    return if (isSuccess) {
        data
    } else {
        throw error
    }
}

/**
 * Returns true on success; otherwise throws the response's error.
 */
fun JsonResponse<*>.checkSuccess(): Boolean {
    return if (isSuccess) {
        isSuccess
    } else {
        throw error
    }
}

suspend fun <T> Observable<T>.toSuspendRequestSingle(): HttpResponse<T> =
    try {
        // awaitSingle takes the first emission, and an empty Observable fails, so that case is
        // returned as an Error.
        HttpResponse.Content(awaitSingle())
    } catch (e: Throwable) {
        HttpResponse.Error(e)
    }
