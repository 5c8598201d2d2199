package com.rallavex.imap

/**
 * A circle drawn on a map; it can only be taken off again.
 */
interface ICircle {
    fun remove()
}
