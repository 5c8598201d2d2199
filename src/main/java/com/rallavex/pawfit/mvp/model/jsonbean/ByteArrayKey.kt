/*
 * Wraps a byte array so that hash-based collections compare keys by content, not by array
 * identity.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class ByteArrayKey(private val bytes: ByteArray) {
    override fun equals(other: Any?): Boolean {
        return this === other || (other is ByteArrayKey && bytes.contentEquals(other.bytes))
    }

    override fun hashCode(): Int {
        return bytes.contentHashCode()
    }

    override fun toString(): String {
        return bytes.contentToString()
    }
}
