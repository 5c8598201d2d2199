/*
 * Keeps a background Bluetooth LE discovery loop running while scanning is possible, and records
 * when each device was last seen. startScan launches one coroutine. Each round, suspendWait checks
 * that BLE is supported and that there is a target: a current user with a pet that has a tracker,
 * or the scanEnabled flag. If not, the round sleeps 3 s. Otherwise it registers a listener on the
 * shared scan holder, starts discovery, and rechecks every 2 s for up to 20 s. It then removes the
 * listener and cancels discovery. devicesMap feeds the find and recent-device queries, and
 * stopScan cancels the loop.
 */
package com.rallavex.pawfit.mvp.holder

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.isCurrentUser
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class AppKeepBleScanner(private val app: App) {
    /**
     * Resolved on first use in the scan loop, so app.scanBluetoothHolder is not read while the
     * scanner is being constructed.
     */
    private val scanBluetoothHolder by lazy { app.scanBluetoothHolder }
    /**
     * scanJob runs as a child of this scope's Job, so stopScan can cancel the loop while the scope
     * stays usable for a later startScan.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)
    /**
     * Maps each wrapper to the wall-clock millis of its last sighting; a concurrent map lets
     * writes from the listener and markDeviceAlive overlap with reads in the query methods.
     */
    val devicesMap = ConcurrentHashMap<BluetoothDeviceWrapper, Long>()
    private var isScanning = false
    private var scanJob: Job? = null
    val isScanAvailable: Boolean
        get() = scanAvailable
    /**
     * Refreshed on every suspendWait call and reset to false by startScan and stopScan, so it
     * reflects the latest check rather than whether discovery is running.
     */
    private var scanAvailable = false

    val isScanEnabled: Boolean
        get() = scanEnabled
    /**
     * Lets scanning proceed even when no pet of the user has a tracker; it takes effect at the
     * next suspendWait check.
     */
    private var scanEnabled = false

    fun setScanEnabled(isScanEnabled: Boolean){
        this.scanEnabled = isScanEnabled
    }

    companion object {
        const val DEFAULT_DELAY_MS = 500L
        const val TAG = "AppKeepBleScanner"
    }

    /**
     *
     * 等待时机
     * 可扫描时立刻返回 false，否则按 wait 决定是否延时，然后返回 true
     * */
    private suspend fun suspendWait(wait : Boolean) : Boolean{
        val curUser = AppUser.currentUser()
        // A missing user, or one failing isCurrentUser, means no target, so scanEnabled is not
        // consulted in that case.
        val hasTarget = if (curUser == null || !curUser.isCurrentUser()) {
            false
        } else {
            curUser.allPets.any { it.hasTracker() } || isScanEnabled
        }
        val available = CheckBleHolder.isSupported() && hasTarget
        scanAvailable = available
        // 不可扫描时等待下次轮询
        if (available.not()){
            if (wait) delay(DEFAULT_DELAY_MS * 6)
            return true
        }
        return false
    }

    fun findDeviceByName(name: String): BluetoothDeviceWrapper? {
        return devicesMap.keys.firstOrNull { it.name == name }
    }

    fun findRecentDeviceByName(
        name: String,
        timeout: Long = 30 * 1000L
    ): BluetoothDeviceWrapper? {
        return getRecentDevices(timeout).firstOrNull { it.name == name }
    }

    /**
     * Entries are never pruned here, only filtered: with the default 30000 ms, a device last seen
     * 29 s ago is returned and one seen 31 s ago is not.
     */
    fun getRecentDevices(timeout: Long = 30 * 1000L): List<BluetoothDeviceWrapper>{
        val now = System.currentTimeMillis()
        return devicesMap.filter { (_, value) ->
            now - value <= timeout
        }.keys.toList()
    }

    /**
     * Refreshes a device's last-seen time from outside the scan loop; a null device is ignored.
     */
    fun markDeviceAlive(device:BluetoothDevice?) {
        device?.let {
            val bluetoothDeviceWrapper = BluetoothDeviceWrapper(it)
            devicesMap[bluetoothDeviceWrapper] = System.currentTimeMillis()
            AppLog.debugWithTag(TAG, "markBleDeviceAlive $bluetoothDeviceWrapper")
        }
    }


    fun startScan() {
        AppLog.infoWithTag(TAG, "startScan $isScanning")
        // The lock makes the isScanning check-and-set atomic, so concurrent callers launch at most
        // one loop.
        synchronized(this) {
            if (!isScanning) {
                isScanning = true
                // Readers see unavailable until the new loop's first suspendWait sets the real
                // value.
                scanAvailable = false
                scanJob = scope.launch {
                    while (isActive) {
                        AppLog.debugWithTag(TAG, "suspendWait start")
                        // Passing true makes an unavailable check sleep 3 s before the loop
                        // rechecks, instead of spinning.
                        val wait = suspendWait(true)
                        if (wait) {
                            continue
                        }
                        AppLog.infoWithTag(TAG, "start scan")
                        val listener =
                            object : ScanBluetoothHolder.OnBLEScanListener {
                                override fun onDeviceFound(device: BluetoothDeviceWrapper) {
                                    val now = System.currentTimeMillis()
                                    val last = devicesMap[device] ?: 0L
                                    val needIntoMagic =
                                        now - last >= 30 * 1000L
                                    // A plain put on an existing key keeps the old key object;
                                    // removing first makes this newer wrapper instance the stored
                                    // key.
                                    devicesMap.remove(device)
                                    devicesMap[device] = System.currentTimeMillis()
                                    if (needIntoMagic) device.name
                                }

                                override fun onDiscoveryFinished() {
                                }
                            }
                        var failed = false
                        try {
                            scanBluetoothHolder.addListener(listener)
                            scanBluetoothHolder.startDiscovery()
                            val startTime = System.currentTimeMillis()
                            // 最多扫描 20 秒，不可扫描时提前结束
                            while (
                                this.isActive &&
                                System.currentTimeMillis() - startTime < 20 * 1000L
                            ) {
                                // Passing false returns at once, so losing BLE support or the
                                // target ends the 20 s window early instead of sleeping.
                                val wait = suspendWait(false)
                                if (wait) {
                                    break
                                }
                                delay(DEFAULT_DELAY_MS * 4)
                            }
                            AppLog.infoWithTag(TAG,
                                "scan stop isAppLogin = ${app.isInSession}, scanStatus = ${CheckBleHolder.checkBleStatus()}"
                            )
                        } catch (e: Throwable) {
                            AppLog.infoWithTag(TAG, "scan error $e")
                            failed = true
                        }
                        // This cleanup also runs after a caught error, and catching Throwable
                        // includes the cancellation from stopScan. In that case the listener is
                        // still removed, and the following delay rethrows cancellation to end the
                        // loop.
                        AppLog.infoWithTag(TAG, "scan release")
                        scanBluetoothHolder.removeListener(listener)
                        scanBluetoothHolder.cancelDiscovery()
                        // A failed round waits 3 s before retrying.
                        if (failed) delay(DEFAULT_DELAY_MS * 6)
                    }
                }
            }
        }
    }

    fun stopScan() {
        scanAvailable = false
        AppLog.infoWithTag(TAG, "stopScan $isScanning")
        synchronized(this) {
            if (isScanning) {
                isScanning = false
                // Cancellation takes effect at the loop's next suspension point, such as a delay,
                // after which the release steps run.
                scanJob?.cancel()
                scanJob = null
            }
        }
    }

}
