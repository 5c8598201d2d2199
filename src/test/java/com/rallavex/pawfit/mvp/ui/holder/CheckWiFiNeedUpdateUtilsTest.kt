package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A zone's placed networks fill in the pets' home Wi-Fi entries that have no place yet. */
@RunWith(RobolectricTestRunner::class)
class CheckWiFiNeedUpdateUtilsTest {

    @Test
    fun onlyPlacedNetworksFillUnplacedHomeEntries() {
        val home = WifiInfo(ssid = "home", mac = "aa")
        val office = WifiInfo(ssid = "office", mac = "bb")
        val pet = PetRecord().apply { homeWifis = listOf(home, office) }
        val other = PetRecord().apply { homeWifis = listOf(WifiInfo(ssid = "cafe", mac = "cc")) }
        val user = UserRecord().apply { pets = listOf(pet, other) }
        // "bb" comes without a place, so only "aa" can be filled in, and only on the pet holding it.
        val zone = listOf(WifiInfo(mac = "aa", latitude = 22.54, longitude = 114.05), WifiInfo(mac = "bb"))

        val result = CheckWiFiNeedUpdateUtils.checkWifiNeedUpdate(user, zone)
        assertEquals(1, result.size)
        assertSame(pet, result[0].first)
        assertEquals(listOf(home to ILatLng(22.54, 114.05)), result[0].second)

        // Nothing placed, or no list at all: nothing to update.
        assertTrue(CheckWiFiNeedUpdateUtils.checkWifiNeedUpdate(user, listOf(WifiInfo(mac = "aa"))).isEmpty())
        assertTrue(CheckWiFiNeedUpdateUtils.checkWifiNeedUpdate(user, null).isEmpty())
    }
}
