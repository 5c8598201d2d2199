package com.rallavex.pawfit.common.util

import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out distinct request codes for PendingIntents, counting up from 0 after each reset.
 */
class PendingIntentCodeGenerator {

    private val code = AtomicInteger(0)

    fun nextCode(): Int = code.getAndIncrement()

    fun reset() {
        code.set(0)
    }
}
