/*
 * Encrypts and decrypts strings with AES-GCM, using the zero-padded password as the key and
 * returning null on any failure. encryptGcm lets the cipher choose the IV and emits Base64 of a
 * length-prefixed IV followed by the ciphertext and tag. decryptGcm reads that same layout back,
 * so the two work as a pair.
 */
package com.rallavex.pawfit.common.util

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesKt {

    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    const val TAG = "AesKt"

    /**
     * 不足补0，满位数则不补
     */
    private fun String.padToBlock(charset: Charset): ByteArray {
        val byteArray = toByteArray(charset)
        val size = byteArray.size
        // Example: a 3-byte password gets 13 zero bytes to reach 16, and 20 bytes grow to 32. AES
        // accepts only 16, 24 or 32 byte keys, so a password over 32 bytes makes cipher init fail.
        val remainder = size % 16
        return if (remainder == 0) {
            byteArray
        } else {
            val newByteArray = ByteArray(16 - remainder + size)
            System.arraycopy(byteArray, 0, newByteArray, 0, size)
            newByteArray
        }
    }

    /**
     * 去掉末尾补的0
     */
    private fun ByteArray.trimTrailingZeros(): ByteArray {
        val origin = size
        var new = origin
        for (index in (0 until origin).reversed()) {
            if (this[index] == 0.toByte()) {
                new--
            } else {
                break
            }
        }
        if (new == origin) {
            return this
        }
        val newByteArray = ByteArray(new)
        System.arraycopy(this, 0, newByteArray, 0, new)
        return newByteArray
    }

    /**
     * 使用AES算法解密
     */
    fun decryptGcm(pwd: String, data: String, charset: Charset): String? {
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)

            val keyBytes = pwd.padToBlock(charset)
            val key = SecretKeySpec(keyBytes, "AES")

            val buffer = ByteBuffer.wrap(Base64.decode(data, Base64.DEFAULT))

            // The first four bytes hold the IV length as a big-endian int, written that way by
            // encryptGcm.
            val ivLength = buffer.int
            val iv = ByteArray(ivLength)
            buffer.get(iv)

            val cipherBytes = ByteArray(buffer.remaining())
            buffer.get(cipherBytes)

            // The 128-bit tag is checked in doFinal; a wrong key or altered data throws there, and
            // the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))

            val decodedBytes = cipher.doFinal(cipherBytes)
            String(decodedBytes, charset)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 使用AES算法加密
     */
    fun encryptGcm(pwd: String, data: String, charset: Charset): String? {
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            val keyBytes = pwd.padToBlock(charset)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "AES"))
            // The IV is read after init, because init is what creates it.
            val iv = cipher.iv
            val cipherBytes = cipher.doFinal(data.toByteArray(charset))
            // Example: a 12-byte IV and 5 bytes of plaintext give 21 cipher bytes (16 of them
            // tag), so the buffer is 4 + 12 + 21 = 37 bytes.
            val buffer = ByteBuffer.allocate(iv.size + Int.SIZE_BYTES + cipherBytes.size)
            buffer.putInt(iv.size)
            buffer.put(iv)
            buffer.put(cipherBytes)
            Base64.encodeToString(buffer.array(), Base64.DEFAULT)
        } catch (e: Exception) {
            null
        }
    }
}
