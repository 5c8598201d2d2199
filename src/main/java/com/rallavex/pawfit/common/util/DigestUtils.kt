package com.rallavex.pawfit.common.util

import java.security.MessageDigest

/**
 * Hex digests of strings (UTF-8), lower case.
 */
object DigestUtils {

    /**
     * The MD5 digest, used for request signatures and folder names.
     */
    @JvmStatic
    fun digest(text: String): String = getMD5StrJava(text)

    @JvmStatic
    fun getMD5StrJava(text: String): String = hash("MD5", text)

    @JvmStatic
    fun getSHA256StrJava(text: String): String = hash("SHA-256", text)

    private fun hash(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
