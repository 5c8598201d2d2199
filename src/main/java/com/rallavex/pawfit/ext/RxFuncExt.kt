/*
 * RxJava helpers for retrying, delaying, running callbacks after a delay and emptying maps of
 * Disposables. They also turn errors into completion or a fallback value, unless an IMatcher picks
 * the error out to be passed on.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.BaseAppHolder
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.interfaces.IMatcher
import com.rallavex.pawfit.mvp.model.protocol.RetryWhenHandler
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * count is reduced by one before it reaches RetryWhenHandler, so the default of 2 passes 1. The
 * fallback of 2 applies when BaseAppHolder.appHolder gives no value.
 */
fun <T> Observable<T>.retryTimes(
    count: Int = BaseAppHolder.appHolder?.retryConnectTime ?: 2
): Observable<T> {
    return retryWhen(RetryWhenHandler(count - 1))
}

/**
 * Disposes each value not yet disposed, then removes its entry through the iterator, so the map
 * ends empty without a ConcurrentModificationException.
 */
fun MutableMap<*, Disposable>.disposeAll() {
    val iterator = iterator()
    while (iterator.hasNext()) {
        val value = iterator.next().value
        if (!value.isDisposed) {
            value.dispose()
        }
        iterator.remove()
    }
}

/**
 * Works like disposeAll, but disposes every Disposable in each collection before removing its
 * entry.
 */
fun <T : Collection<Disposable>> MutableMap<*, T>.disposeAllCollections() {
    val iterator = iterator()
    while (iterator.hasNext()) {
        iterator.next().value.forEach {
            if (it.isDisposed.not()) {
                it.dispose()
            }
        }
        iterator.remove()
    }
}

fun <T> Observable<T>.delayHalfSecond(): Observable<T> {
    return delay(500, TimeUnit.MILLISECONDS)
}

/**
 * Always returns null, so a caller can write field = field.disposeAndNull().
 */
fun Disposable?.disposeAndNull(): Disposable? {
    this?.dispose()
    return null
}

/**
 * The callback is given to both onNext and onError, so it runs even if the delayed stream fails.
 */
fun runDelayed(
    time: Long,
    unit: TimeUnit,
    scheduler: Scheduler = AndroidSchedulers.mainThread(),
    callback: () -> Unit
): Disposable {
    return Observable.just(0)
        .delay(time, unit)
        .observeOn(scheduler)
        .subscribe({
            callback()
        }, {
            callback()
        })
}

fun runDelayedForPet(
    pet: BasePetRecord?,
    callback: () -> Unit
): Disposable {
    return runDelayed(Const.getPetPeriod(pet), TimeUnit.SECONDS, callback = callback)
}

/**
 * Errors the matcher accepts are re-emitted; all others end the stream with completion, and a null
 * matcher swallows every error.
 */
@JvmOverloads
fun <T> Observable<T>.onErrorReturnComplete(matcher: IMatcher<Throwable>? = null): Observable<T> {
    return onErrorResumeNext { throwable: Throwable ->
        val empty = Observable.empty<T>()
        if (matcher != null && matcher.matches(throwable)) {
            Observable.error(throwable)
        } else {
            empty
        }
    }
}

/**
 * Works like onErrorReturnComplete, but unmatched errors become one emission of value followed by
 * completion.
 */
@JvmOverloads
fun <T> Observable<T>.onErrorReturnValue(value: T, matcher: IMatcher<Throwable>? = null): Observable<T> {
    return onErrorResumeNext { throwable: Throwable ->
        val just = Observable.just(value)
        if (matcher != null && matcher.matches(throwable)) {
            Observable.error(throwable)
        } else {
            just
        }
    }
}
