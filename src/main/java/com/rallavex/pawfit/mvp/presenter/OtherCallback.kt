package com.rallavex.pawfit.mvp.presenter

/**
 * Called once a request ends: the value on success, the error otherwise; the other is null.
 */
typealias OtherCallback<T> = (T?, Throwable?) -> Unit
