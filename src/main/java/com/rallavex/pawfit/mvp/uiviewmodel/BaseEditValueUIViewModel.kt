/*
 * Contract that exposes one editable value as read-only LiveData plus a setter.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.LiveData

interface BaseEditValueUIViewModel<T> {

    val liveData: LiveData<T>

    fun setValue(value:T)

}
