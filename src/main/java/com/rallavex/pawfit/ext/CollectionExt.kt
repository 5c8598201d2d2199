/*
 * Null-tolerant size and first-match search for collections.
 */
package com.rallavex.pawfit.ext

val Collection<*>?.sizeSafe
get() = this?.size ?: 0

fun <T> Collection<T>.findFirst(func: (T) -> Boolean): T? {
    forEach {
        // The result is null both when nothing matches and when the matching element itself is
        // null.
        if (func(it)) return it
    }
    return null
}
