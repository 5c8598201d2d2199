/*
 * LiveData helpers: setValueSafely chooses setValue or postValue by thread, and the NoLiveData
 * helpers set a value or observe it through a mapping function.
 */
package com.rallavex.pawfit.ext

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

fun <T> MutableLiveData<T>.setValueSafely(value: T) {
    // setValue throws off the main thread, while postValue applies later on it, so a posted value
    // is not visible right away.
    if (ArchTaskExecutor.getInstance().isMainThread) {
        setValue(value)
    } else {
        postValue(value)
    }
}

fun <T> NoLiveData<T>.setNoLiveValue(value: T) {
    setData(value)
}
fun <T, R> NoLiveData<T>.observeMapped( owner: LifecycleOwner,mapper: (T) -> R,observer: (R) -> Unit) {
     observeData(owner) {
        observer.invoke(mapper.invoke(it))
    }
}
