package com.rallavex.pawfit.common.base.fieldchange

import io.reactivex.Observable
import java.beans.PropertyChangeEvent

/**
 * A listener kept by FieldChangeListener for one field; the sub types say how it is told.
 */
interface OnFieldChangeListener

/** Told that the field changed, and once when it is added. */
fun interface OnFieldChangeWithInitListener : OnFieldChangeListener {
    fun onFieldChange()
}

/** Told the old and the new value of the field. */
fun interface OnFireChangeWithValueListener : OnFieldChangeListener {
    fun onValueChange(oldValue: Any?, newValue: Any?)
}

/** Given each change as an Observable of the event. */
fun interface OnRxFieldChangeListener : OnFieldChangeListener {
    fun onRxFieldChange(observable: Observable<PropertyChangeEvent>)
}
