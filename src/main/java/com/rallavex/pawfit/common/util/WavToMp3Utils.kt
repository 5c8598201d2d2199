/*
 * Converts a WAV file to an MP3 file on the Default dispatcher. It reads the whole file after a
 * fixed-size header, views the bytes as little-endian 16-bit samples, feeds them to the LAME
 * encoder through LameUtil, then flushes the encoder's tail into the same file. LameUtil is set up
 * through static calls at the start, and it is closed in finally together with the output stream.
 * Errors are logged and rethrown to the caller.
 */
package com.rallavex.pawfit.common.util

import android.media.AudioFormat
import android.media.AudioRecord
import android.util.Log
import com.czt.mp3recorder.util.LameUtil
import com.rallavex.base.utils.AppLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WavToMp3Utils {

    private const val ENCODE_QUALITY = 0
    private const val OUT_BIT_RATE = 16
    private const val CHANNEL_COUNT = 1

    const val TAG = "WavToMp3Utils"

    suspend fun wav2mp3(wavFile: File, mp3File: File, simpleRate: Int) {
        withContext(Dispatchers.Default) {
            val audioEncode = AudioFormat.ENCODING_PCM_16BIT
            val minBufferSize = AudioRecord.getMinBufferSize(
                simpleRate,
                AudioFormat.CHANNEL_IN_MONO,
                audioEncode
            )
            val bytes = wavFile.inputStream().use {

                // 跳过 WAV 头部
                it.skip(44)

                it.readBytes()
            }
            // This is at least the data size, so one chunk of bufferSizeInBytes / 2 shorts covers
            // every sample, and the loop below runs once for non-empty input.
            val bufferSizeInBytes = max(minBufferSize, bytes.size)
            val shortData = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            // Output capacity is 7200 bytes plus 2.5 times the buffer size; for example, 88,200
            // bytes of audio gives 7200 + 220,500 = 227,700 bytes.
            val mp3Buffer = ByteArray((7200 + bufferSizeInBytes * 2 * 1.25).toInt())

            LameUtil.init(
                simpleRate,
                CHANNEL_COUNT,
                simpleRate,
                OUT_BIT_RATE,
                ENCODE_QUALITY
            )

            val mp3 = FileOutputStream(mp3File)
            try {

                while (shortData.remaining() > 0) {
                    val read = minOf(shortData.remaining(), bufferSizeInBytes / 2)
                    val buffer = ShortArray(read)
                    shortData.get(buffer, 0, read)
                    // The audio is mono, so the same samples are passed as both channels.
                    val encodedSize = LameUtil.encode(
                        buffer, // left
                        buffer, // right
                        read, mp3Buffer
                    )
                    // A failed chunk write, like any other Throwable, ends encoding, is logged
                    // below and is rethrown.
                    if (encodedSize > 0) {
                        try {
                            mp3.write(mp3Buffer.copyOfRange(0, encodedSize))
                        } catch (e: IOException) {
                            // 写入失败时终止编码
                            throw e
                        }
                    }
                }
                // Flush drains the frames LAME still holds; a write failure here is only printed
                // and does not fail the conversion.
                val flushResult = LameUtil.flush(mp3Buffer)
                if (flushResult > 0) {
                    try {
                        mp3.write(mp3Buffer.copyOfRange(0, flushResult))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (error: Throwable) {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(error))
                throw error
            } finally {
                mp3.close()
                LameUtil.close()
            }
        }
    }
}
