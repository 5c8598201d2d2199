/*
 * Supplies a fresh MutableLiveData of Throwable to satisfy IErrorLiveDataOwner.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import androidx.lifecycle.MutableLiveData

class ErrorLiveDataOwner : IErrorLiveDataOwner {

    override val error = MutableLiveData<Throwable>()
}
