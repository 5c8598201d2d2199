/*
 * Holds a suspend call's outcome as either a thrown error or a typed value.
 */
package com.rallavex.pawfit.mvp.model

sealed class SuspendResult<T> {
    class Error<T>(val error: Throwable) : SuspendResult<T>()
    class Content<T>(val value: T) : SuspendResult<T>()
}
