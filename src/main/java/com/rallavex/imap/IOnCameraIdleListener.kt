/*
 * Notified each time the map camera comes to rest after a move.
 */
package com.rallavex.imap

interface IOnCameraIdleListener {
    fun onCameraIdle()
}
