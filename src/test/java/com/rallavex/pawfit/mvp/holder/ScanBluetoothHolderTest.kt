/*
 * Two Robolectric tests drive ScanBluetoothHolder through the Android framework rather than
 * through mocks. The first registers the holder's receivers on the test application, sends the
 * discovery-finished broadcast, and runs the main looper so the broadcast is delivered before it
 * counts listener calls. The second gives App.instance a working base context and switches the
 * shadow adapter on. It then runs a name scan to its 100 ms limit and checks that the BLE scanner
 * keeps no scan afterwards.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Phone Bluetooth discovery: the end of a classic discovery reaches the listeners; a BLE scan for
 * a name no device advertises stops when it times out.
 */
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
        // The receivers have to be registered before the broadcast goes out, or nothing receives
        // it and the count stays 0.
        holder.registerReceivers(context)
        context.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        // sendBroadcast only queues delivery on the main looper, so idle() is what actually runs
        // the receiver and the listener.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, finished)
    }

    @Test
    fun aScanForANameNoDeviceAdvertisesStopsAtItsTimeout() {
        val context = RuntimeEnvironment.getApplication()
        // the holder reaches the Bluetooth service through App.instance
        App.instance = App().also {
            // attachBaseContext is protected on ContextWrapper, hence the reflection call. A bare
            // App has no base context to delegate system-service lookups to.
            ReflectionHelpers.callInstanceMethod<Unit>(ContextWrapper::class.java, it, "attachBaseContext",
                ClassParameter.from(Context::class.java, context))
        }
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // runBlocking waits for the suspending scan to end. With 100 ms allowed and no device
        // advertising "NOBODY", the expected result is null.
        assertNull(runBlocking { ScanBluetoothHolder().scanDeviceByName("NOBODY", 100) })
        // An empty activeScans list shows the timed-out scan was stopped on the shadow scanner,
        // not left running.
        assertEquals(0, shadowOf(adapter.bluetoothLeScanner).activeScans.size)
    }
}
