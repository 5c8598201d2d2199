/*
 * Treats a first byte of zero as success and any other value as failure. The model is ignored, and
 * an empty array yields null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLELightResponseFactory : BLEResponseValueFactory<LightResponseValue> {
    override fun parseResponse(byteArray: ByteArray, model: String?): LightResponseValue? {
        return try {
            LightResponseValue(success = byteArray[0] == 0.toByte())
        } catch (ignored: Exception) {
            null
        }
    }
}
