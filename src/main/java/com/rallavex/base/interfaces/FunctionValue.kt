package com.rallavex.base.interfaces

/**
 * A value read and written through get and set, so a holder can work on state that lives elsewhere.
 */
interface FunctionValue<T> {
    fun get(): T
    fun set(o: T)
}
