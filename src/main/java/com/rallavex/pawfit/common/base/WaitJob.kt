package com.rallavex.pawfit.common.base

abstract class WaitJob<T> {

    open val name = "WaitJob"

    open suspend fun start() {}
    open suspend fun stop() {}

    abstract suspend fun waitUntilReady(): T
    abstract suspend fun waitUntilDone(): T

    /**
     * Never written here, so isCompleted stays false unless overridden.
     */
    private var completed: Boolean = false
    open val isCompleted: Boolean get() = completed

}
