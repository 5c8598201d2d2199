package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

/**
 * Holds an initialised NoLiveData [success] through which a ViewModel tells the UI that a request
 * succeeded.
 */
interface ISuccessNoLiveDataOwner {

    val success: NoLiveData<Unit>
}
