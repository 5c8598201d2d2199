/*
 * Contract for collecting RxJava subscriptions and disposing them together.
 */
package com.rallavex.pawfit.common.base

import io.reactivex.disposables.Disposable

interface IDisposables {
    fun add(subscription: Disposable)

    fun dispose()
}
