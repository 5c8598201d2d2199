/*
 * Wraps a network call's outcome as either a thrown error or a typed value, and describe() renders
 * whichever case is held as text.
 */
package com.rallavex.pawfit.mvp.model

sealed class HttpResponse<T> {
    class Error<T>(val error: Throwable) : HttpResponse<T>()
    class Content<T>(val value: T) : HttpResponse<T>()
    fun describe(): String {
        if (this is Error) {
            return "${this.error}, ${this.error.message}"
        } else if (this is Content) {
            return "${this.value}"
        }
        /**
         * Both subclasses are matched above, so this fallback is reached only by a subclass added
         * later.
         */
        return this.toString()
    }
}
