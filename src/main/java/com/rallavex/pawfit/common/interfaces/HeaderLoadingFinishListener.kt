package com.rallavex.pawfit.common.interfaces

/**
 * Told when a header image has finished loading.
 */
fun interface HeaderLoadingFinishListener {
    fun onLoadingFinish()
}
