package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * @param success 0：成功，|0：失败
 */
data class BLERemoteShutdownValue(
    val success : Boolean,
) : ProtocolResponseValue()
