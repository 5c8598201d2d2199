/*
 * Contract for gathering RxJava disposables and releasing them in one call.
 */
package com.rallavex.pawfit.common.base

import io.reactivex.disposables.Disposable

interface ISubscriptioner {
    fun add(subscription: Disposable)

    fun dispose()
}
