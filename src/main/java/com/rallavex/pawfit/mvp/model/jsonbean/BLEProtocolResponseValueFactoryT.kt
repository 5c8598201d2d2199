/*
 * Narrows the shared tag-based parser to one response class: the bytes are parsed once and the
 * result is returned only when it is an instance of cls, otherwise null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

open class BLEProtocolResponseValueFactoryT<T : ProtocolResponseValue>(val cls: Class<T>) :
    BLEResponseValueFactory<T> {

    override fun parseResponse(byteArray: ByteArray, model: String?): T? {
        val value: ProtocolResponseValue = BLEProtocolResponseValueFactory.parseResponse(
            byteArray,
            model
        ) ?: return null
        return if (cls.isInstance(value)) {
            value as T
        } else null
    }
}
