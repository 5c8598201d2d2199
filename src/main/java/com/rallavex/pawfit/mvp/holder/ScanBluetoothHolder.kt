/*
 * Wraps the platform Bluetooth adapter for two kinds of device search. Classic discovery sends its
 * ACTION_FOUND and ACTION_DISCOVERY_FINISHED broadcasts out to the registered OnBLEScanListener
 * objects, while scanDeviceByName runs a one-shot BLE scan that suspends until the first match, a
 * failure or a timeout. registerReceivers must run before unregisterReceivers, because it creates
 * the coroutine scope that unregisterReceivers cancels. A second receiver watches the adapter
 * state and releases the app's BLE manager when Bluetooth turns off. Turning Bluetooth on takes
 * two steps: ensureBluetoothEnabled launches the system request, and the caller passes the result
 * to onActivityResult.
 */
package com.rallavex.pawfit.mvp.holder

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.fragment.app.Fragment
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

/**
 * 掃描外圍設備
 */
@SuppressLint("MissingPermission")
class ScanBluetoothHolder {

    /**
     * 協程作用域，於 registerReceivers 建立，unregisterReceivers 時取消
     */
    private lateinit var scope: CoroutineScope

    companion object {
        const val TAG = "ScanBlueTooth"
        /**
         * Request code given to startActivityForResult by both ensureBluetoothEnabled overloads;
         * onActivityResult reacts only to this value.
         */
        const val REQUEST_ENABLE_BLUETOOTH = 406
    }

    /**
     * These callbacks serve classic discovery only; scanDeviceByName returns its result directly
     * instead of through listeners.
     */
    interface OnBLEScanListener {
        fun onDeviceFound(device: BluetoothDeviceWrapper)
        fun onDiscoveryFinished()
    }


    private val resolveApp: App
        get() = getApp()

    /**
     * Built once, on the first BLE scan, so the adapter's batching support is read at that moment
     * and never checked again.
     */
    private val scanSettings: Lazy<ScanSettings> = lazy {
        ScanSettings.Builder().setLegacy(false)
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            .apply {
                if (getBluetoothAdapter()?.isOffloadedScanBatchingSupported == true) {
                    // A delay of zero asks for each result as soon as it is seen rather than in
                    // batches.
                    setReportDelay(0L)
                }
            }
            .apply {
                // The match mode and match count setters are applied only from API 23 upward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    setNumOfMatches(ScanSettings.MATCH_NUM_FEW_ADVERTISEMENT)
                }
            }
            .build()
    }


    /**
     * Because this is a set, adding the same listener twice has no effect, and listeners are
     * notified in the order they were added.
     */
    private val listeners = LinkedHashSet<OnBLEScanListener>()

    // 將經典藍牙搜索到的設備分發給訂閱者
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            when (intent.action ?: return) {
                BluetoothDevice.ACTION_FOUND -> {
                    val device: BluetoothDevice =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)!!
                    // Iterating over a copy lets a listener add or remove listeners inside its own
                    // callback without a ConcurrentModificationException.
                    listeners.toList().forEach {
                                it.onDeviceFound(BluetoothDeviceWrapper(device))
                    }
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    listeners.toList().forEach {
                        it.onDiscoveryFinished()
                    }
                }
            }
        }
    }

    // 藍牙關閉時通知藍牙管理
    private val bleStatusChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            // A missing extra falls back to 0, which never equals STATE_OFF, so only a real
            // turn-off triggers the release; other transitions, such as turning on, are ignored.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                resolveApp.p3BleManager.releaseAll()
            }
        }
    }


    /**
     * Each unregister sits in its own try, so a receiver that was never registered
     * (unregisterReceiver throws IllegalArgumentException) does not stop the other from being
     * removed; the error is reported rather than rethrown.
     */
    fun unregisterReceivers(context: Context) {
        try {
            context.unregisterReceiver(mReceiver)
        } catch (throwable: Throwable) {
            App.instance.bugReportTools.pushErr(throwable,"ScanBluetoothHolder_mReceiver")
        }
        try {
            context.unregisterReceiver(bleStatusChangeReceiver)
        } catch (throwable: Throwable) {
            App.instance.bugReportTools.pushErr(throwable,"ScanBluetoothHolder_bleStatusChangeReceiver")
        }
        // Throws if registerReceivers was never called, since scope is only assigned there.
        scope.cancel()
    }

    fun addListener(listener: OnBLEScanListener) {
        listeners.add(listener)
    }

    fun getBluetoothAdapter(): BluetoothAdapter? {
        return (resolveApp.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }

    fun findDeviceByMac(mac: String): BluetoothDevice? {
        val adapter = getBluetoothAdapter() ?: return null
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // colon-separated MAC address, so malformed input throws here instead of turning into
        // null.
        return adapter.getRemoteDevice(mac)
    }


    @JvmOverloads
    fun isAdapterEnabled(adapter: BluetoothAdapter? = getBluetoothAdapter()): Boolean {
        return adapter?.isEnabled == true
    }

    /**
     * Calls back only for REQUEST_ENABLE_BLUETOOTH; results for any other request code are dropped
     * without calling the callback.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, callback: (Boolean) -> Unit) {
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            callback(resultCode == Activity.RESULT_OK)
        }
    }

    /**
     * 藍牙未開啟時請求開啟
     *
     * @return true means it is enabled
     */
    @JvmOverloads
    fun ensureBluetoothEnabled(activity: Activity, adapter: BluetoothAdapter? = getBluetoothAdapter()): Boolean {
        if (!this.isAdapterEnabled(adapter)) {
            activity.startActivityForResult(
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH
            )
            // False means the system dialog was started, not that the user refused; the real
            // answer arrives later through onActivityResult.
            return false
        }
        return true
    }

    /**
     * 藍牙未開啟時請求開啟
     *
     * @return true means it is enabled
     */
    @JvmOverloads
    fun ensureBluetoothEnabled(fragment: Fragment, adapter: BluetoothAdapter? = getBluetoothAdapter()): Boolean {
        if (!this.isAdapterEnabled(adapter)) {
            fragment.startActivityForResult(
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH
            )
            return false
        }
        return true
    }


    fun registerReceivers(context: Context) {
        context.registerReceiver(
            mReceiver,
            IntentFilter(BluetoothDevice.ACTION_FOUND).apply { addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) }
        )

        context.registerReceiver(
            bleStatusChangeReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
        scope = CoroutineScope(Job() + Dispatchers.Default)
    }

    fun clearListeners(){
        listeners.clear()
    }

    fun removeListener(listener: OnBLEScanListener){
        listeners.remove(listener)
    }


    /**
     * 以名稱掃描 BLE 設備
     *
     * @param timeOut 超時毫秒數
     * @return 超時或掃描失敗時為 null
     */
    suspend fun scanDeviceByName(name: String, timeOut: Long): BluetoothDeviceWrapper? {
        // Checking the adapter first avoids starting a coroutine and a scanner on a device with no
        // Bluetooth.
        if (getBluetoothAdapter() == null){
            return null
        }
        // Null comes back in four cases: no adapter, no scanner, onScanFailed, or the timeout.
        // With timeOut 5000 and no matching advertisement, withTimeoutOrNull cancels the inner
        // coroutine after 5000 ms, the cancellation handler stops the scan, and the call returns
        // null.
        return withTimeoutOrNull(timeOut) {
            suspendCancellableCoroutine<BluetoothDeviceWrapper?> { impl ->
                val continuation = ContinuationWrapper(impl)
                // The filter makes the scanner report only devices whose advertised name equals
                // name exactly.
                val filters = ScanFilter.Builder().setDeviceName(name).build()
                val compat = BluetoothLeScannerCompat.getScanner()
                if (compat == null) {
                    continuation.resume(null)
                    return@suspendCancellableCoroutine
                }
                val callback = object : ScanCallback() {
                    override fun onScanFailed(errorCode: Int) {
                        super.onScanFailed(errorCode)
                        continuation.resume(null)
                    }

                    override fun onScanResult(callbackType: Int, result: ScanResult) {
                        super.onScanResult(callbackType, result)
                        // The scan stops on the first match, so only the first matching device is
                        // returned.
                        compat.stopScan(this)
                        continuation.resume(BluetoothDeviceWrapper(result.device))
                    }
                }
                compat.startScan(
                    listOf(filters),
                    getScanSettings(),
                    callback
                )
                // A timeout or a cancelled caller stops the scan too.
                impl.invokeOnCancellation { compat.stopScan(callback) }
            }
        }
    }

    /**
     * Any running discovery is cancelled first so that a fresh one starts. If the adapter is off,
     * the enable dialog is shown only when CheckBleHolder.hasBluetoothPermissions() is true;
     * otherwise nothing happens.
     */
    fun startScan(activity: Activity) {
        val adapter = getBluetoothAdapter()
        cancelDiscovery(adapter)
        if (isAdapterEnabled(adapter)) {
            adapter?.startDiscovery()
        } else if (CheckBleHolder.hasBluetoothPermissions()) {
            this.ensureBluetoothEnabled(activity, adapter)
        }
    }

    /**
     * 開啟搜索
     * @return false when bluetooth is disabled
     */
    fun startDiscovery(): Boolean {
        val adapter = getBluetoothAdapter()
        cancelDiscovery(adapter)
        // True only means the adapter was enabled; the Boolean returned by the platform
        // startDiscovery call is not checked.
        return if (isAdapterEnabled(adapter)) {
            adapter?.startDiscovery()
            true
        } else {
            false
        }
    }

    @JvmOverloads
    fun cancelDiscovery(adapter: BluetoothAdapter? = getBluetoothAdapter()) {
        // With a null adapter, or one that is not discovering, this does nothing.
        adapter?.apply {
            if (isDiscovering) {
                cancelDiscovery()
            }
        }
    }

    private fun getScanSettings(): ScanSettings {
        return this.scanSettings.value
    }
}
