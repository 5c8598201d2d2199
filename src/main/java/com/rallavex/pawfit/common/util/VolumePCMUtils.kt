package com.rallavex.pawfit.common.util

/**
 * Volume scaling of little-endian PCM data.
 */
object VolumePCMUtils {

    /**
     * Multiplies the first len bytes of input by rate, sample by sample, into output; samples are
     * 8 or 16 bits and clipped to their range.
     */
    @JvmStatic
    fun scaleVolume(input: ByteArray, len: Int, output: ByteArray, bitsPerSample: Int, rate: Float) {
        if (bitsPerSample == 16) {
            var i = 0
            while (i + 1 < len) {
                val sample = (input[i].toInt() and 0xff) or (input[i + 1].toInt() shl 8)
                val scaled = (sample * rate).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                output[i] = (scaled and 0xff).toByte()
                output[i + 1] = ((scaled shr 8) and 0xff).toByte()
                i += 2
            }
        } else {
            // 8-bit PCM is unsigned around 128.
            for (i in 0 until len) {
                val sample = (input[i].toInt() and 0xff) - 128
                val scaled = (sample * rate).toInt().coerceIn(-128, 127)
                output[i] = (scaled + 128).toByte()
            }
        }
    }
}
