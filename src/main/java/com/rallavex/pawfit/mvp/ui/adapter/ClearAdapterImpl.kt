/*
 * Stores cleanup callbacks, then runs and empties them on clear().
 */
package com.rallavex.pawfit.mvp.ui.adapter

class ClearAdapterImpl : IClearAdapter {

    private val callbacks = HashSet<()->Unit>()

    override fun getCallbacks(): HashSet<() -> Unit> {
        return callbacks
    }

    override fun clear() {
        // A copy is iterated so callbacks may edit the set.
        callbacks.toList().forEach { it.invoke() }
        callbacks.clear()
    }

}
