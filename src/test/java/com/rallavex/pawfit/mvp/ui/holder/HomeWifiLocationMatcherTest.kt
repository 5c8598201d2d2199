/*
 * Tests HomeWifiLocationMatcher, built from a map of MAC to ILatLng and invoked on a PetRecord. It
 * returns the pet paired with the home Wi-Fi entries it fills, each with the location for its MAC,
 * or null when there are none.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home Wi-Fi entries without coordinates get the location known for their MAC. */
@RunWith(RobolectricTestRunner::class)
class HomeWifiLocationMatcherTest {

    @Test
    fun onlyEntriesAtZeroWithAKnownMacAreFilled() {
        val home = ILatLng(22.54, 114.05)
        val matcher = HomeWifiLocationMatcher(mapOf("aa" to home, "bb" to ILatLng(1.0, 2.0)))
        val empty = WifiInfo(ssid = "home", mac = "aa")
        // Already has coordinates, so it is skipped even though "bb" has a location in the map.
        val placed = WifiInfo(ssid = "office", mac = "bb", latitude = 31.2, longitude = 121.4)
        // "cc" is not in the map, so there is nothing to fill it with.
        val unknown = WifiInfo(ssid = "cafe", mac = "cc")
        val pet = PetRecord().apply { homeWifis = listOf(empty, placed, unknown) }

        val result = matcher(pet)!!
        assertSame(pet, result.first)
        // Only the entry at zero with a known MAC, paired with the location mapped to "aa".
        assertEquals(listOf(empty to home), result.second)

        // A pet whose entries all have coordinates (or unknown MACs) gives null.
        assertNull(matcher(PetRecord().apply { homeWifis = listOf(placed, unknown) }))
    }
}
