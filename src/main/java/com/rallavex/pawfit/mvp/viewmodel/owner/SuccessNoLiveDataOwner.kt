/*
 * Supplies a fresh Unit-typed NoLiveData, a payload-free success signal, for
 * ISuccessNoLiveDataOwner.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

class SuccessNoLiveDataOwner : ISuccessNoLiveDataOwner {

    override val success = NoLiveData<Unit>()
}
