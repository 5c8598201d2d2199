/*
 * Notified when a movement of the map camera begins.
 */
package com.rallavex.imap

interface IOnCameraMoveStartListener {
    fun onCameraMoveStart()
}
