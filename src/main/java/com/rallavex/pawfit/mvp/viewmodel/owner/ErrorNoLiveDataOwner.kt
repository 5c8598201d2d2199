/*
 * Supplies a fresh NoLiveData of Throwable to satisfy IErrorNoLiveDataOwner.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

class ErrorNoLiveDataOwner : IErrorNoLiveDataOwner {

    override val error = NoLiveData<Throwable>()
}
