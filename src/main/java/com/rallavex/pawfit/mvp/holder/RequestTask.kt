/*
 * Suspends the caller for 500 ms without blocking its thread.
 */
package com.rallavex.pawfit.mvp.holder

import kotlinx.coroutines.delay

/**
 * 休眠 500 毫秒
 * */
internal class RequestTask {
    suspend fun run() = delay(500)
}
