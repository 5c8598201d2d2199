/*
 * Adapts a no-argument callback into a handler for a Boolean? result. The result, null included,
 * is ignored and the callback runs on every call.
 */
package com.rallavex.pawfit.mvp.ui.activity

internal class PetProfileRunRxUiCallback(private val callback: () -> Unit) : (Boolean?) -> Unit {
    override fun invoke(result: Boolean?) {
        callback()
    }
}
