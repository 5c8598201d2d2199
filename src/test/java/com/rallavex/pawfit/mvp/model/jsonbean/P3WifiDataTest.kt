package com.rallavex.pawfit.mvp.model.jsonbean

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home Wi-Fi as the tracker takes it: password encoding, security type, identity by MAC. */
@RunWith(RobolectricTestRunner::class)
class P3WifiDataTest {
    @Test
    fun passwordIsSentEncodedAndAStoredOneReadsBack() {
        val encoded = P3WifiData.encodePwd("s3cret pass")
        assertTrue(encoded.startsWith("pawfit:"))
        assertEquals("s3cret pass", P3WifiData.decodePwd(encoded))
        // a password stored before encoding came in is read as it is
        assertEquals("plain", P3WifiData.decodePwd("plain"))

        val info = WifiInfo(ssid = "home", mac = "0a:1b:2c:3d:4e:5f", pwd = "x", security = 6)
        val wifi = P3WifiData.fromWifiInfo(info)
        assertEquals("0a:1b:2c:3d:4e:5f", wifi.macFormat)
        assertEquals(4, wifi.legalSecurity)
        assertEquals(wifi, P3WifiData("other name", wifi.mac.copyOf(), -50))
    }
}
