/*
 * Singleton error callback that discards any Throwable passed to it.
 */
package com.rallavex.pawfit.service

/**
 * 忽略错误
 */
internal object IgnoreErrorLambda : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
    }

}
