/*
 * Forwards only the first resume to the wrapped continuation, dropping later ones, and exposes
 * that continuation and its context.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class ContinuationWrapper<T>(private val cont: Continuation<T>) : Continuation<T> {
    var isResumed = false
    val delegate
        get() = cont
    override val context: CoroutineContext
        get() = cont.context

    override fun resumeWith(result: Result<T>) {
        // The flag is set before resuming, so a repeated call never reaches cont.
        if (!isResumed) {
            isResumed = true
            cont.resumeWith(result)
        }
    }
}
