package com.rallavex.pawfit.mvp.presenter

/**
 * Called once a request ends: null on success, the error otherwise.
 */
typealias ErrorCallback = (Throwable?) -> Unit
