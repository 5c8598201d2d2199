/*
 * Gives implementers add, remove and clear over a collection they supply, so duplicate and
 * ordering rules follow that collection.
 */
package com.rallavex.pawfit.common.interfaces

import java.util.AbstractCollection

interface Listeners<T> {

    val listeners: AbstractCollection<T>

    fun clearListeners() {
        listeners.clear()
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun addListener(listener: T) {
        listeners.add(listener)
    }

}
