/*
 * Receives back and next navigation requests from a registration step.
 */
package com.rallavex.pawfit.mvp.ui.callback

interface IPetRegisterFragmentCallback {
    fun onRegisterBack()
    fun onRegisterNext()
}
