package com.rallavex.pawfit.common.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

/**
 * The file the audio task sends over BLE (GenerateAudioTask copies the audio into it with
 * convertToBin): a 20-byte head piece, then the audio in 20-byte pieces.
 */
class P3AudioBinFramingTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun firstPieceCarriesTheSizeAndFlagThenTheRestFollowsAsIs() {
        val audio = ByteArray(40) { (it + 1).toByte() }
        val src = folder.newFile().apply { writeBytes(audio) }
        val bin = folder.newFile()
        assertNull(P3AudioConverter.convertToBin(src, bin))
        val out = bin.readBytes()
        // 40 bytes: 15 in the head piece, then 20 and 5.
        assertEquals(20 + 20 + 5, out.size)
        // Total size 40 little-endian, flag 1 (the byte sendAudio overwrites with the voice index).
        assertArrayEquals(byteArrayOf(40, 0, 0, 0, 1), out.copyOfRange(0, 5))
        assertArrayEquals(audio.copyOfRange(0, 15), out.copyOfRange(5, 20))
        assertArrayEquals(audio.copyOfRange(15, 40), out.copyOfRange(20, 45))
    }

    @Test
    fun shortAudioIsZeroPaddedInTheHeadPieceAndAMissingSourceIsReported() {
        val src = folder.newFile().apply { writeBytes(byteArrayOf(7, 8, 9)) }
        val bin = folder.newFile()
        assertNull(P3AudioConverter.convertToBin(src, bin))
        assertArrayEquals(byteArrayOf(3, 0, 0, 0, 1, 7, 8, 9) + ByteArray(12), bin.readBytes())

        assertNotNull(P3AudioConverter.convertToBin(File(folder.root, "missing.wav"), bin))
    }
}
