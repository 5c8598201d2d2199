package com.rallavex.pawfit.mvp.holder

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Phone Bluetooth discovery: the end of a classic discovery reaches the listeners. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanBluetoothHolderTest {

    @Test
    fun finishedDiscoveryIsReportedToTheListeners() {
        val context = RuntimeEnvironment.getApplication()
        val holder = ScanBluetoothHolder()
        var finished = 0
        holder.addListener(object : ScanBluetoothHolder.OnBLEScanListener {
            override fun onDeviceFound(device: BluetoothDeviceWrapper) {}
            override fun onDiscoveryFinished() { finished++ }
        })
        holder.registerReceivers(context)
        context.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, finished)
    }
}
