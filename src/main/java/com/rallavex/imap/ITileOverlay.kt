package com.rallavex.imap

/**
 * A tile overlay (the heat map) drawn on a map; it can only be taken off again.
 */
interface ITileOverlay {
    fun remove()
}
