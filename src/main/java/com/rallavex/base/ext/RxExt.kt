/*
 * RxJava 2 helpers that pin subscription and delivery to the io, computation, new-thread or
 * Android main schedulers, plus a delayed main-thread callback and batched remapping. subscribeOn
 * picks where upstream work starts, observeOn where items are delivered, and applySchedulers
 * chains both for background work with main-thread results.
 */
package com.rallavex.base.ext

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 延迟几毫秒后执行
 */
inline fun delayObservable(time: Long, crossinline callback: () -> Unit): Disposable {
    // The emitted 0 only triggers the callback: delay waits on the computation scheduler, delivery
    // moves to the main thread, errors are swallowed, and disposing before the delay cancels the
    // callback.
    return Observable.just(0).delay(time, TimeUnit.MILLISECONDS).observeOnMainThread().subscribe(
        { callback() },
        {})
}


inline fun <T> Observable<T>.subscribeOnComputation(): Observable<T> {
    return this.subscribeOn(Schedulers.computation())
}

inline fun <T> Maybe<T>.subscribeOnIoMaybe(): Maybe<T> {
    return this.subscribeOn(Schedulers.io())
}

inline fun <T> Observable<T>.subscribeOnIo(): Observable<T> {
    return this.subscribeOn(Schedulers.io())
}

inline fun <T> Single<T>.subscribeOnIoSingle(): Single<T> {
    return this.subscribeOn(Schedulers.io())
}

inline fun <T> Observable<T>.subscribeOnNewThread(): Observable<T> {
    return this.subscribeOn(Schedulers.newThread())
}

inline fun <T> Observable<T>.subscribeOnMainThread(): Observable<T> {
    return this.subscribeOn(AndroidSchedulers.mainThread())
}

inline fun <T> Observable<T>.observeOnMainThread(): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

/**
 * 在主线程运行
 */
inline fun <T> Observable<T>.runRxUIThread(crossinline call: (T) -> Unit): Disposable {
    // The empty error handler means a failing upstream stops silently without invoking call.
    return this.observeOnMainThread().subscribe({ call(it) }, {})
}

/**
 * Subscribes on the io scheduler and delivers on the main thread.
 */
fun <T> Observable<T>.applySchedulers(): Observable<T> {
    return this.subscribeOnIo().observeOnMainThread()
}

inline fun <T> Observable<T>.observeOnComputation(): Observable<T> {
    return this.observeOn(Schedulers.computation())
}

inline fun <T> Observable<T>.observeOnIo(): Observable<T> {
    return this.observeOn(Schedulers.io())
}

inline fun <T> Observable<T>.observeOnNewThread(): Observable<T> {
    return this.observeOn(Schedulers.newThread())
}

inline fun <T> Flowable<T>.observeOnMainThread(): Flowable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

inline fun <T> Maybe<T>.observeOnMainThread(): Maybe<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

inline fun <T> Single<T>.observeOnMainThread(): Single<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

inline fun <T, R> Observable<T>.withCount(
    count: Int,
    crossinline mapper: Observable<T>.() -> Observable<R>
): Observable<R> {
    // buffer groups items into lists of up to count, and concatMap maps each group in order,
    // finishing one before the next, e.g. five items with count 2 run as [1,2], [3,4], [5].
    return this.buffer(count).concatMap {
        Observable.fromIterable(it).mapper()
    }
}
