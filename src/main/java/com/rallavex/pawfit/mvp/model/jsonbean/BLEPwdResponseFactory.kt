/*
 * Reads a password reply in which a first byte of 0x00 means true; an empty array throws and gives
 * null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLEPwdResponseFactory : BLEResponseValueFactory<PwdResponseValue> {

    override fun parseResponse(byteArray: ByteArray, model: String?): PwdResponseValue? {
        try {
            return PwdResponseValue(byteArray[0] == 0x00.toByte())
        } catch (e: Exception) {
            return null
        }
    }

}
