package com.rallavex.pawfit.common.base.fieldchange

import com.rallavex.pawfit.mvp.model.jsonbean.PropertyChangeEventWrapper
import io.reactivex.Observable

/** Given each change, and once when it is added, as an Observable of the wrapped event. */
fun interface OnRxFieldChangeWithInitListener : OnFieldChangeListener {
    fun onRxFieldChangeWithInit(observable: Observable<PropertyChangeEventWrapper>)
}
