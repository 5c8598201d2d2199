/*
 * Compresses and decompresses byte arrays with zlib. Its string helpers pair this with URL-safe
 * Base64 without padding or line breaks, so compressToBase64 output can go straight into
 * decompressFromBase64. If an exception occurs while processing, each byte method returns its
 * input unchanged, and it then releases its native Inflater or Deflater.
 */
package com.rallavex.pawfit.common.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * 压缩解压工具类
 */
object ZlibTools {

    /**
     * Description: 解压缩
     */
    fun decompress(data: ByteArray): ByteArray {
        var result = data
        val inflater = Inflater()
        inflater.reset()
        inflater.setInput(data)
        val outputStream = ByteArrayOutputStream(data.size)
        try {
            val buf = ByteArray(1024)
            while (!inflater.finished()) {
                val i = inflater.inflate(buf)
                // Stops when no more output can come because input ran out or a dictionary is
                // needed, so truncated data returns what was inflated so far instead of looping
                // forever.
                if (i == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
                outputStream.write(buf, 0, i)
            }
            result = outputStream.toByteArray()
        } catch (ignored: Exception) {
        } finally {
            try {
                outputStream.close()
            } catch (ignored: Exception) {
            }
        }
        inflater.end()
        return result
    }

    fun decompressFromBase64(content: String): String {
        return decompress(Base64.decode(content.toByteArray(), Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE))
            .toString(Charset.forName("UTF-8"))
    }

    fun compress(data: ByteArray): ByteArray {
        var result = data
        val deflater = Deflater()
        deflater.reset()
        deflater.setInput(data)
        // finish() marks the input as complete, so deflate keeps producing output until finished()
        // becomes true.
        deflater.finish()
        val bos = ByteArrayOutputStream(data.size)
        try {
            val buf = ByteArray(1024)
            while (!deflater.finished()) {
                val i = deflater.deflate(buf)
                bos.write(buf, 0, i)
            }
            result = bos.toByteArray()
        } catch (ignored: Exception) {
        } finally {
            try {
                bos.close()
            } catch (ignored: Exception) {
            }
        }
        deflater.end()
        return result
    }

    fun compressToBase64(content: String): String {
        return Base64.encodeToString(compress(content.toByteArray()), Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
    }
}
