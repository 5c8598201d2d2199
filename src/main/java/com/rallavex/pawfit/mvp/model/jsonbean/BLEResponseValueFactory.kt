/*
 * Contract for turning raw reply bytes into a value or null; model defaults to null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

interface BLEResponseValueFactory<out T : BLEResponseValue> {
    fun parseResponse(byteArray: ByteArray, model: String? = null): T?
}
