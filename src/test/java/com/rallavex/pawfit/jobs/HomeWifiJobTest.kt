package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.viewmodel.P3SetHomeWiFiViewModel
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Job 16: the home Wi-Fi goes to the tracker; once the tracker confirms (its message through the app's message proxy), the pet holds it. */
class HomeWifiJobTest : AppJobTest() {

    @Test
    fun theHomeWifiIsTheTrackersOnceItConfirms() {
        val pet = loggedInPet("t16")
        val home = P3WifiData("home", byteArrayOf(1, 2, 3, 4, 5, 6), -40, pwd = "secret")
        val wifi = koin.get<P3SetHomeWiFiViewModel>()
        assertEquals(TagSuccess(P3SetHomeWiFiViewModel.SET_WIFI_LIST_SUCCESS), first(wifi.tagSuccess, wifi.tagError) {
            wifi.setWifiList(listOf(home), "t16", null, pet.tid, pet, null)
            settle { server.trackerState("t16").containsKey("homeWifiAccounts") }
            Thread.sleep(300) // the tracker answers after the server's reply has reached the app
            ShadowLooper.idleMainLooper()
            (RuntimeEnvironment.getApplication() as App).firebaseMessageProxy
                .handleMessageData(mapOf("MSG" to 18, "TRACKER" to pet.tid, "SEQ" to "w-1", "isSuccess" to true))
        })
        assertEquals(listOf("home"), pet.homeWifis.map { it.ssid })
    }
}
