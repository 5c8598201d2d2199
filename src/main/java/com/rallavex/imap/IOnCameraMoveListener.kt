/*
 * Notified repeatedly while the map camera is moving.
 */
package com.rallavex.imap

interface IOnCameraMoveListener {
    fun onCameraMove()
}
