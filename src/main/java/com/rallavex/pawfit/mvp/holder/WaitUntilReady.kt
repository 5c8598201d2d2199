/*
 * Polls the ready flag every 20 ms until it is set or the scope stops, then returns it.
 */
package com.rallavex.pawfit.mvp.holder

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.waitUntilReady(ready: Ref.BooleanRef): Boolean {
    while (isActive && !ready.element) {
        delay(20)
    }
    return ready.element
}
