package com.rallavex.imap

/**
 * Anything laid over a map (marker, polyline) that can be taken off again.
 */
interface ICover {
    fun remove()
}
