/*
 * Backs the contract with a MutableLiveData; setValue assigns it directly, so it must be called on
 * the main thread.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.MutableLiveData

class BaseEditValueUIViewModelImpl<T> : BaseEditValueUIViewModel<T> {

    override val liveData: MutableLiveData<T> = MutableLiveData()

    override fun setValue(value: T) {
        liveData.value = value
    }
}
