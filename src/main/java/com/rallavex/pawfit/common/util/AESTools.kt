/*
 * Encrypts and decrypts strings with AES, carrying the ciphertext as Base64 without line breaks.
 */
package com.rallavex.pawfit.common.util

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESTools {

    @Throws(Exception::class)
    fun decrypt(content: String, password: String): String {
        val contentBytes = Base64.decode(content, Base64.NO_WRAP)
        // The key is the password's raw bytes, so their length must be a valid AES key size (16,
        // 24 or 32 bytes) or init throws.
        val keyBytes = password.toByteArray()
        val key = SecretKeySpec(keyBytes, "AES/CBC/PKCS5PADDING")
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, key)
        val decrypted = cipher.doFinal(contentBytes)
        return String(decrypted)
    }

    @Throws(Exception::class)
    fun encrypt(content: String, password: String): String {
        // Same key rule as decrypt: the password bytes must be 16, 24 or 32 long.
        val keyBytes = password.toByteArray()
        val key = SecretKeySpec(keyBytes, "AES/CBC/PKCS5PADDING")
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val byteEncode = content.toByteArray(Charset.forName("UTF-8"))
        return Base64.encodeToString(cipher.doFinal(byteEncode), Base64.NO_WRAP)
    }
}
