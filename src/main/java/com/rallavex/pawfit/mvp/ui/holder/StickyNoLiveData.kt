package com.rallavex.pawfit.mvp.ui.holder

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * A [NoLiveData] that keeps the last value set and hands it at once to each new observer.
 */
class StickyNoLiveData<T> : NoLiveData<T>() {

    private var hasValue = false
    private var lastValue: T? = null

    override fun setData(value: T) {
        lastValue = value
        hasValue = true
        super.setData(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, observer)
        if (hasValue && owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            @Suppress("UNCHECKED_CAST")
            observer.onChanged(lastValue as T)
        }
    }
}
