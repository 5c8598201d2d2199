/*
 * Replies are built as a 1,0 version, a tag byte, then a count or status and a payload. They are
 * fed to the per-tag factories and to the generic factory. The checks cover the Wi-Fi and location
 * records, status replies, replies with a tag a factory does not handle, a list shorter than its
 * count, and header validation.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tracker's Bluetooth protocol replies: version (2 bytes), tag, count or status, payload. */
@RunWith(RobolectricTestRunner::class)
class BLEProtocolResponseValueFactoryTest {

    /**
     * Every built reply starts with version bytes 1,0, the header that validate accepts in the
     * check below.
     */
    private fun reply(tag: Int, vararg body: Byte) = byteArrayOf(1, 0, tag.toByte()) + body

    /**
     * Most significant byte first. toByte keeps only the low 8 bits of each shifted value.
     */
    private fun bigEndian(v: Long) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    @Test
    fun wifiListAndOfflineLocationsAreReadRecordByRecord() {
        val mac1 = byteArrayOf(0xAA.toByte(), 0xBB.toByte(), 0x0C, 0x0D, 0x0E, 0x0F)
        val mac2 = byteArrayOf(1, 2, 3, 4, 5, 6)
        // The count byte is 2. Each record is a 6-byte MAC, an SSID length byte, the SSID bytes, a
        // channel byte and a signed RSSI byte. The second record's length is 0, so its SSID is
        // empty.
        val wifiReply = reply(0x01, 2) + mac1 + byteArrayOf(4) + "home".toByteArray() + byteArrayOf(6, -60) +
            mac2 + byteArrayOf(0, 11, -92)
        val wifis = (BLEWiFiResponseFactory.parseResponse(wifiReply) as WifiResponseValue).wifis
        assertEquals(listOf("home", ""), wifis.map { it.ssid })
        // Each MAC byte is printed as two lowercase hex digits with colons between: 0xAA becomes
        // "aa" and 0x0C becomes "0c".
        assertEquals("aa:bb:0c:0d:0e:0f", wifis[0].macFormat)
        assertEquals(listOf(6, 11), wifis.map { it.channel })
        // The RSSI bytes are read as signed values, so -60 and -92 come back negative.
        assertEquals(listOf(-60, -92), wifis.map { it.rssi })
        assertEquals(listOf(4, 1), wifis.map { it.signalLevel })

        // one 35-byte record: seconds, power, latitude and longitude scaled by 1e7, 19 bytes unused
        val record = bigEndian(1_700_000_000) + bigEndian(87) + bigEndian(225_000_000) +
            bigEndian(1_140_000_000) + ByteArray(19)
        // The count byte 1 comes first, then the 35-byte record spread into the reply.
        val located = BLELocationResponseFactory.parseResponse(reply(0x0D, 1, *record))!!.locations
        val (location, power) = located.single()
        // Seconds become milliseconds: 1_700_000_000 × 1000 = 1_700_000_000_000.
        assertEquals(1_700_000_000_000L, location.time)
        // 225_000_000 / 1e7 = 22.5 and 1_140_000_000 / 1e7 = 114.0.
        assertEquals(22.5, location.latitude, 1e-9)
        assertEquals(114.0, location.longitude, 1e-9)
        assertEquals(87L, power)
    }

    @Test
    fun statusRepliesTypedFactoriesAndBadReplies() {
        // Status 0 reads as a verified Wi-Fi and status 3 as not verified.
        assertEquals(VerifyWifiResponseValue(true), BLEVerifyWiFiResponseFactory.parseResponse(reply(0x02, 0)))
        assertEquals(VerifyWifiResponseValue(false), BLEVerifyWiFiResponseFactory.parseResponse(reply(0x02, 3)))
        val power = reply(0x05, 1, 80)
        assertEquals(BLEPowerResponseValue(status = 1, power = 80), BLEPowerResponseValueFactory.parseResponse(power))
        // a factory gives nothing for another tag's reply
        assertNull(BLEWiFiResponseFactory.parseResponse(power))
        assertNull(BLEProtocolResponseValueFactory.parseResponse(reply(0x20, 0)))
        // a list that claims a record it does not hold is dropped whole
        assertNull(BLEProtocolResponseValueFactory.parseResponse(reply(0x01, 1, 1, 2, 3)))
        // Only the first bytes differ: version 9,0 is rejected and 1,0 is accepted.
        assertEquals(false, BleType.ProtocolResponseManager.validate(byteArrayOf(9, 0, 1)))
        assertEquals(true, BleType.ProtocolResponseManager.validate(byteArrayOf(1, 0, 5)))
    }
}
