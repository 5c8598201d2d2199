/*
 * Protocol response carrying status and power integers, with named status constants for off (0),
 * on (1) and low (2).
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class BLEPowerResponseValue(
    val status: Int,
    val power: Int
) : ProtocolResponseValue() {
    companion object {
        const val STATUS_OFF = 0
        const val STATUS_ON = 1
        const val STATUS_LOW = 2
    }
}
