/*
 * Sends a list of Wi-Fi bytes to the device. The list is converted to a byte array and passed to
 * `holder.sendContentStatic` under `BleType.ProtocolManager`, along with the caller's scope and
 * lock channel.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.mvp.model.jsonbean.BleType
import kotlinx.coroutines.CoroutineScope

internal class SetWifisTask(
    private val holder: P3BleHolder,
    private val wifis: List<Byte>,
    private val channel: TimeOutLockChannel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        holder.sendContentStatic(
            scope,
            BleType.ProtocolManager,
            wifis.toByteArray(),
            channel
        )
    }
}
