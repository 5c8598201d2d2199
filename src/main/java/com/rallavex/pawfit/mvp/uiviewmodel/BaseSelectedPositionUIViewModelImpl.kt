/*
 * Keeps the position in a MutableLiveData with no initial value, so observers receive nothing
 * until setPosition writes to it through getPosition.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.MutableLiveData

class BaseSelectedPositionUIViewModelImpl : BaseSelectedPositionUIViewModel {
    private val position = MutableLiveData<Int>()

    override fun setPosition(position: Int) {
        getPosition().value = position
    }

    override fun getPosition(): MutableLiveData<Int> {
        return position
    }
}
