/*
 * A shared no-argument action object whose invoke has an empty body.
 */
package com.rallavex.pawfit.mvp.ui.activity

internal object PetProfileInitEvent9Action : () -> Unit{
    override fun invoke() {

    }
}
