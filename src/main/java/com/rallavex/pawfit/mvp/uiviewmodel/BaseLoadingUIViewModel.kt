/*
 * Contract for a loading flag that can be observed as LiveData and changed through a setter.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.LiveData

interface BaseLoadingUIViewModel {

    val loading: LiveData<Boolean>

    fun setLoading(value: Boolean)

}
