/*
 * Protocol response value holding a single success flag for disconnection rescue.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class BLEDisconnectionRescueValue(
    val success: Boolean
) : ProtocolResponseValue()
