package com.rallavex.pawfit.common.interfaces

/**
 * Tells whether a value is the one a caller is waiting for.
 */
fun interface IMatcher<T> {
    fun matches(value: T?): Boolean
}
