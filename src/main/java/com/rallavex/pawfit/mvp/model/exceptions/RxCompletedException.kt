/*
 * Carries an optional value through an Rx error path. resumeErrorToData re-emits that value as one
 * item and passes on any other error, or null data, as an error.
 */
package com.rallavex.pawfit.mvp.model.exceptions

import io.reactivex.Observable

class RxCompletedException @JvmOverloads constructor(val data: Any? = null) : RuntimeException("Rx onComplete") {
    companion object {

        @JvmStatic
        fun <T> resumeErrorToData(e: Throwable): Observable<T> {
            if (e is RxCompletedException) {
                e.data?.let {
                    return Observable.just(it as T)
                }
            }
            return Observable.error(e)
        }
    }
}
