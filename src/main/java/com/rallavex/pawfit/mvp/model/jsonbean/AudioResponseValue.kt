package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The audio characteristic's reply: one status byte, 0x00 when the tracker accepted the request.
 */
data class AudioResponseValue(val enable: Byte) : BLEResponseValue {

    fun isSuccess(): Boolean = enable == 0x00.toByte()

    fun isFailure(): Boolean = !isSuccess()
}
