package com.rallavex.pawfit.common.base

abstract class WaitJob<T> {

    open val name = "WaitJob"

    /**
     * Runs in the listener's finally block, whether it got a value or was cancelled.
     */
    open suspend fun onListenRelease() {}
    open suspend fun stop() {}

    /**
     * False skips the listener: join then only sends.
     */
    open val needListen: Boolean = true

    abstract suspend fun onListen(): T

    /**
     * Null means the send gave no answer of its own, so the listener's value decides.
     */
    abstract suspend fun onSend(): T?

    /**
     * Never written here, so isCompleted stays false unless overridden.
     */
    private var completed: Boolean = false
    open val isCompleted: Boolean get() = completed

}
