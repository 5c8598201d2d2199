/*
 * Reads the first response byte as the audio enable value. The model is ignored, and an empty
 * array yields null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLEAudioResponseFactory :  BLEResponseValueFactory<AudioResponseValue> {
    override fun parseResponse(byteArray: ByteArray, model: String?): AudioResponseValue? {
        return try {
            AudioResponseValue(enable = byteArray[0])
        } catch (ignored: Exception) {
            null
        }
    }
}
