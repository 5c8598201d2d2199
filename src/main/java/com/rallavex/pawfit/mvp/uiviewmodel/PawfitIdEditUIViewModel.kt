/*
 * Holds a nullable id string as LiveData next to a delegated loading flag; setPawfitId assigns it
 * directly, on the main thread.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PawfitIdEditUIViewModel : ViewModel(), BaseLoadingUIViewModel by BaseLoadingUIViewModelImpl() {


    val pawfitId: MutableLiveData<String?> = MutableLiveData()

    fun setPawfitId(value:String?){
        this.pawfitId.value = value
    }
}
