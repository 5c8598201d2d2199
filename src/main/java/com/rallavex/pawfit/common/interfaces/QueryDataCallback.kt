package com.rallavex.pawfit.common.interfaces

/**
 * Receives a query's result: the data on success, or the error on failure.
 */
fun interface QueryDataCallback<T> {
    fun onResult(data: T?, error: Throwable?)
}
