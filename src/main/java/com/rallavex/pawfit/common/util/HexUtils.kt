/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters.
 */
package com.rallavex.pawfit.common.util

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

object HexUtils {
    fun getSha256(str: String) = MessageDigest.getInstance("SHA-256")
        .digest(str.toByteArray(StandardCharsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
}
