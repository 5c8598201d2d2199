package com.rallavex.imap

/**
 * A polygon drawn on a map; it can only be taken off again.
 */
interface IPolygon {
    fun remove()
}
