/*
 * Creates a new DeviceOnlineBroadcast on every invoke, and the companion holds one shared provider
 * instance for callers.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.broadcast.DeviceOnlineBroadcast

internal class DeviceOnlineBroadcastProvider : () -> DeviceOnlineBroadcast {
    override fun invoke(): DeviceOnlineBroadcast = DeviceOnlineBroadcast()

    companion object {
        val instance = DeviceOnlineBroadcastProvider()
    }
}
