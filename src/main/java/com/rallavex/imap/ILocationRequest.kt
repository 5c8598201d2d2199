package com.rallavex.imap

/**
 * Listener methods take nullable arguments, so implementations must tolerate null.
 */
interface ILocationRequest {
    fun addListener(listener: ILocationResultListener?)
    fun isActive(): Boolean
    fun removeListener(listener: ILocationResultListener?)
    fun start()
}
