package com.rallavex.pawfit.broadcast.listener

import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothResponse

/**
 * Told each bluetooth response that BluetoothResponseBroadcast receives.
 */
fun interface OnBluetoothResponseListener {
    fun onResponse(response: BluetoothResponse)
}
