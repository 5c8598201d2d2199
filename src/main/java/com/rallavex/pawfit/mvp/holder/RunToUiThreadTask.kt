/*
 * Holds a suspend block and runs it in the caller's coroutine context.
 */
package com.rallavex.pawfit.mvp.holder

/**
 * 用于线程切换
 * */
internal class RunToUiThreadTask(private val block: suspend () -> Unit) {
    suspend fun run() = block.invoke()
}
