package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The offline locations a tracker hands over by Bluetooth, each with the power value of its record.
 */
data class BLELocationResponseValue(
    val locations: List<Pair<LocationData, Long>>
) : ProtocolResponseValue()
