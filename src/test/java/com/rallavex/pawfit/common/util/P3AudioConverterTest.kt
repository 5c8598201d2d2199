package com.rallavex.pawfit.common.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class P3AudioConverterTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun wav16(vararg samples: Short): File = folder.newFile().apply {
        val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        samples.forEach { data.putShort(it) }
        writeBytes(ByteArray(44) + data.array())
    }

    private fun int32(bytes: ByteArray, at: Int) = ByteBuffer.wrap(bytes, at, 4).order(ByteOrder.LITTLE_ENDIAN).int

    @Test
    fun sixteenBitSamplesBecomeUnsignedEightBitWithAMatchingHeader() {
        val out = folder.newFile()
        assertNull(P3AudioConverter.convertToWav(wav16(0, Short.MAX_VALUE, Short.MIN_VALUE, -256), out))
        val bytes = out.readBytes()
        // Silence maps to 0x80, the extremes to 0xFF and 0x00.
        assertArrayEquals(byteArrayOf(0x80.toByte(), 0xFF.toByte(), 0x00, 0x7F), bytes.copyOfRange(44, bytes.size))
        assertEquals(4 + 36, int32(bytes, 4))
        assertEquals(8000, int32(bytes, 24))
        // One byte a sample at 8 kHz.
        assertEquals(8000, int32(bytes, 28))
        assertEquals(4, int32(bytes, 40))
    }

    @Test
    fun volumeInDecibelsScalesTheSamplesAndAMissingFileIsReported() {
        val out = folder.newFile()
        assertNull(P3AudioConverter.adjustVolume(wav16(1000, -1000, 30000), out, 6))
        val samples = ByteBuffer.wrap(out.readBytes(), 44, 6).order(ByteOrder.LITTLE_ENDIAN)
        // +6 dB is a gain of about 1.995; the loud sample clips.
        assertEquals(1995, samples.short.toInt())
        assertEquals(-1995, samples.short.toInt())
        assertEquals(Short.MAX_VALUE, samples.short)
        // Two bytes a sample at 8 kHz.
        assertEquals(16000, int32(out.readBytes(), 28))

        assertNotNull(P3AudioConverter.convertToWav(File(folder.root, "missing.wav"), out))
    }
}
