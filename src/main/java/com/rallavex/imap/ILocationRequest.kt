/*
 * Contract for starting, running once, checking and stopping location requests that report to a
 * nullable listener.
 */
package com.rallavex.imap

interface ILocationRequest {
    fun startRequest(listener: ILocationResultListener?)
    fun isActive(): Boolean
    fun requestOnce(listener: ILocationResultListener?)
    fun stopRequest()
}
