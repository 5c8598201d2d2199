/*
 * Builds a write-characteristic response by wrapping the raw bytes. Any exception from the
 * constructor gives null, and model is not used.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BleWriteChrResponseFactory :
    BLEResponseValueFactory<BleWriteChrResponseValue> {

    override fun parseResponse(
        byteArray: ByteArray,
        model: String?
    ): BleWriteChrResponseValue? {
        return try {
            BleWriteChrResponseValue(byteArray)
        } catch (e: Exception) {
            null
        }
    }
}
