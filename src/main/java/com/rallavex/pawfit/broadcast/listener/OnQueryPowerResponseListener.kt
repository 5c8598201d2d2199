package com.rallavex.pawfit.broadcast.listener

import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePowerResponse

/**
 * Told each power response that QueryPowerBroadcast receives.
 */
fun interface OnQueryPowerResponseListener {
    fun onResponse(response: FireBasePowerResponse)
}
