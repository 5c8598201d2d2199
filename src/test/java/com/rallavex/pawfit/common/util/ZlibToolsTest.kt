/*
 * Checks that ZlibTools round-trips JSON with non-ASCII text through compressToBase64 and
 * decompressFromBase64, and that decompress returns non-zlib bytes unchanged.
 */
package com.rallavex.pawfit.common.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server's zipped replies (activity, trips, messages) go through ZlibTools. */
@RunWith(RobolectricTestRunner::class)
class ZlibToolsTest {
    @Test
    fun base64ZippedTextRoundTripsAndBadInputComesBackUnchanged() {
        val json = """{"pets":[{"name":"Rex","steps":1234}],"note":"小狗"}"""
        val packed = ZlibTools.compressToBase64(json)
        // The packed text contains none of the standard Base64 characters + and /, and has no =
        // padding.
        assertEquals(false, packed.contains('+') || packed.contains('/') || packed.contains('='))
        assertEquals(json, ZlibTools.decompressFromBase64(packed))
        val notZipped = byteArrayOf(1, 2, 3)
        assertArrayEquals(notZipped, ZlibTools.decompress(notZipped))
    }
}
