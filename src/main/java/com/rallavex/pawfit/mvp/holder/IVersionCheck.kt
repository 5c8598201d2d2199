/*
 * Declares a version check: start it, run it suspending, and receive activity results.
 */
package com.rallavex.pawfit.mvp.holder

interface IVersionCheck {
    
    fun startCheck()

    suspend fun checkVersion()

    fun onActivityResult(requestCode: Int, resultCode: Int)
}
