/*
 * Implements IDisposables with one CompositeDisposable; after dispose, the composite disposes any
 * subscription added later straight away.
 */
package com.rallavex.pawfit.common.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class IDisposablesImpl : IDisposables {
    protected val disposables = CompositeDisposable()

    override fun add(subscription: Disposable) {
        disposables.add(subscription)
    }

    override fun dispose() {
        disposables.dispose()
    }
}
