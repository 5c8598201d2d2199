/*
 * Routes field-change events to listeners stored by field name, wrapping each event in a
 * single-item Observable. Registration writes into the map from getListeners(), so a field holds
 * one listener and a later add for it replaces the earlier one. The init variants also emit once
 * when the listener is registered, before any real change.
 */
package com.rallavex.pawfit.common.base.fieldchange

import com.rallavex.pawfit.mvp.model.jsonbean.PropertyChangeEventWrapper
import io.reactivex.Observable
import java.beans.PropertyChangeEvent

class FieldChangeRxListener : FieldChangeListener() {

    override fun notifyOther(evt: PropertyChangeEvent, listener: OnFieldChangeListener?) {
        // The with-init type is tested first, so a listener that implements both interfaces gets
        // only the wrapped event.
        if (listener is OnRxFieldChangeWithInitListener) {
            listener.onRxFieldChangeWithInit(Observable.just(PropertyChangeEventWrapper(evt)))
        } else if (listener is OnRxFieldChangeListener) {
            listener.onRxFieldChange(Observable.just(evt))
        }
    }

    fun addRxListener(fieldName: String, listener: OnRxFieldChangeListener) {
        getListeners()[fieldName] = listener
    }

    fun addRxInitListener(fieldName: String, listener: OnRxFieldChangeWithInitListener) {
        getListeners()[fieldName] = listener
        listener.onRxFieldChangeWithInit(Observable.just(PropertyChangeEventWrapper(true)))
    }

    fun addRxListenerForFields(fieldNames: Array<String>, listener: OnRxFieldChangeListener) {
        fieldNames.forEach {
            getListeners()[it] = listener
        }
    }

    fun addRxInitListenerForFields(fieldNames: Array<String>, listener: OnRxFieldChangeWithInitListener) {
        fieldNames.forEach {
            getListeners()[it] = listener
        }
        // One init emission covers all the fields; an empty array registers nothing and emits
        // nothing.
        if (fieldNames.isNotEmpty()) {
            listener.onRxFieldChangeWithInit(Observable.just(PropertyChangeEventWrapper(true)))
        }
    }

}
