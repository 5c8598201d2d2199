/*
 * Keeps the loading flag in a MutableLiveData that starts as false; setLoading assigns it
 * directly, so it must be called on the main thread.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.MutableLiveData

class BaseLoadingUIViewModelImpl : BaseLoadingUIViewModel {

    override val loading: MutableLiveData<Boolean> = MutableLiveData(false)

    override fun setLoading(value: Boolean) {
        loading.value = value
    }
}
