/*
 * Error callback that does nothing, so any throwable passed in is dropped.
 */
package com.rallavex.pawfit.mvp.presenter

object IgnoreErrorConsumer : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {

    }
}
