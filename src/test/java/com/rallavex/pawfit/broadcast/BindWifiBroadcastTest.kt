package com.rallavex.pawfit.broadcast

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindWifiBroadcastTest {

    @Test
    fun theListenerGetsTheTrackerAndResultFromTheIntent() {
        val context = RuntimeEnvironment.getApplication()
        val received = mutableListOf<Pair<Long, Boolean>>()
        val broadcast = BindWifiBroadcast()
        broadcast.setListener { tid, success -> received += tid to success }

        broadcast.onReceive(context, BindWifiBroadcast.createIntent(42, true))
        broadcast.onReceive(context, BindWifiBroadcast.createIntent(7, false))
        // Without a tracker id the result counts as failed.
        broadcast.onReceive(context, Intent("com.bind.wifi").putExtra("WifiResp", true))
        broadcast.clearListener()
        broadcast.onReceive(context, BindWifiBroadcast.createIntent(9, true))

        assertEquals(listOf(42L to true, 7L to false, -1L to false), received)
        assertEquals(true, BindWifiBroadcast.createIntentFilter().hasAction("com.bind.wifi"))
    }
}
