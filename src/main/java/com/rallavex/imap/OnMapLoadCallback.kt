package com.rallavex.imap

/**
 * Told when the map has been created and when it has finished loading.
 */
interface OnMapLoadCallback {
    fun onMapCreated()
    fun onMapLoaded()
}
