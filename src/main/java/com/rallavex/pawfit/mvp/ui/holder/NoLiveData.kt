package com.rallavex.pawfit.mvp.ui.holder

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A value holder for one-off results: a value set is handed to the observers registered at that
 * moment, on the main thread, and is not kept for observers that come later. Observers are
 * dropped when their owner is destroyed (through [NoLiveData_LifecycleAdapter]).
 */
open class NoLiveData<T> : LifecycleObserver {

    private class Entry<T>(val owner: LifecycleOwner, val observer: Observer<in T>)

    private val entries = CopyOnWriteArrayList<Entry<T>>()

    open fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        entries.add(Entry(owner, observer))
        owner.lifecycle.addObserver(this)
    }

    fun observeData(owner: LifecycleOwner, observer: (T) -> Unit) {
        observe(owner, Observer { observer.invoke(it) })
    }

    open fun setData(value: T) {
        if (ArchTaskExecutor.getInstance().isMainThread) {
            dispatch(value)
        } else {
            ArchTaskExecutor.getInstance().postToMainThread { dispatch(value) }
        }
    }

    private fun dispatch(value: T) {
        entries.forEach {
            if (it.owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                it.observer.onChanged(value)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        entries.removeAll { it.owner.lifecycle.currentState == Lifecycle.State.DESTROYED }
    }
}
