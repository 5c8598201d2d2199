/*
 * Manages one GATT connection to the constructor's device and forwards its events to callbacks
 * that the caller sets. connect opens the GATT with autoConnect and sets running; the GATT
 * callback starts service discovery once connected. The GATT callback posts write results, MTU
 * changes, discovery and disconnects to the main dispatcher, but only while running is set.
 * Characteristics are found through the BleType service and characteristic UUIDs in gatt.services
 * and cached in a shared map, so lookups work only after discovery has filled gatt.services.
 * disconnect closes the GATT, clears the cache, clears running and cancels pending callback jobs.
 */
package com.rallavex.pawfit.mvp.holder

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.BleWriteUtils
import com.rallavex.pawfit.ext.writeBytes
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.BleType
import com.rallavex.pawfit.mvp.model.jsonbean.BleTypeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Class to manage the operations based on Bluetooth Gatt.
 * Includes connect, write, callback, and wrappers.
 */
class PawfitBLEHolder(
    private val context: Context,
    private val device: BluetoothDevice
) {

    companion object {
        const val TAG = "BLETag"
    }

    private val scanBluetoothHolder by lazy { ScanBluetoothHolder() }
    /**
     * Cache from BleType to discovered characteristic, filled on first successful lookup and
     * cleared by connect and disconnect; every write to it is synchronized on the map itself.
     */
    private val characteristics = hashMapOf<BleType, BluetoothGattCharacteristic>()
    private var gatt: BluetoothGatt? = null
    private var typeWrittenCallback: ((BleType, status: Int) -> Unit)? = null
    private var servicesDiscoveredCallback: (() -> Unit)? = null
    private var disconnectedCallback: (() -> Unit)? = null
    private var mtuChangedCallback: ((Int) -> Unit)? = null
    /**
     * The default BLE ATT MTU; connect and disconnect set it back to this, and onMtuChanged
     * overwrites it.
     */
    private var mtu = 23
    /**
     * Runs the user callbacks on the main thread; each launched Job is kept in jobs so that
     * disconnect can cancel the ones still pending.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    private val bleTypes = hashSetOf<BleType>()
    private val jobs = hashSetOf<Job>()
    /**
     * connect sets this to true and disconnect sets it to false under the holder's lock; callbacks
     * read it under the same lock before they dispatch.
     */
    private var running = false

    private val gattCallback = object : BluetoothGattCallback() {

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            AppLog.d(
                TAG,
                "change uuid = ${characteristic?.uuid}, value = ${characteristic?.value?.bytesToHex()}"
            )
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int,
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            AppLog.d(
                TAG,
                "read uuid = ${characteristic?.uuid}, value = ${characteristic?.value?.bytesToHex()}"
            )
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int,
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            AppLog.d(
                TAG,
                "uuid = ${characteristic?.uuid}, value = ${characteristic?.value?.bytesToHex()}, status = $status"
            )
            // Iterates a copy taken under the lock, so lookups that insert at the same time cannot
            // disturb the loop. Matching is by UUID only, so every BleType cached with the written
            // UUID gets a callback.
            synchronized(characteristics) { characteristics.toMap() }.forEach { (bleType, characteristic1) ->
                if (characteristic1.uuid == characteristic?.uuid) {
                    isRunningThenToUiThread {
                        typeWrittenCallback?.invoke(bleType, status)
                    }
                }
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            // The status is logged in hexadecimal, for example 133 appears as "85".
            AppLog.d(TAG, "status = ${status.toString(16)}")
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    AppLog.i(TAG, "Connected to GATT server")
                    // Calls discoverServices on the holder's own gatt field, not on the parameter,
                    // and logs its Boolean result; the outcome arrives later in
                    // onServicesDiscovered.
                    AppLog.i(TAG, "Attempting to start service discovery:" + this@PawfitBLEHolder.gatt?.discoverServices())
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    AppLog.i(TAG, "Disconnected from GATT server.")
                    // Because disconnect clears running first, a disconnect the app asks for does
                    // not reach disconnectedCallback; only drops seen while running do.
                    isRunningThenToUiThread {
                        disconnectedCallback?.invoke()
                    }
                }
                BluetoothProfile.STATE_CONNECTING -> {
                    AppLog.i(TAG, "connecting from GATT server.")
                }
                else -> {
                    // Reached for STATE_DISCONNECTING and any other state value.
                    AppLog.i(TAG, "Disconnecting from GATT server.")
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            AppLog.d(TAG, "onMtuChanged = $mtu")
            // Stored whatever the status is, so getMtu reflects the last value the stack reported.
            this@PawfitBLEHolder.mtu = mtu
            isRunningThenToUiThread {
                mtuChangedCallback?.invoke(mtu)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            isRunningThenToUiThread {
                servicesDiscoveredCallback?.invoke()
            }
        }
    }

    /**
     * The running check and the job launch both happen inside the holder's lock. So disconnect
     * either runs first and no job is launched, or runs after and finds the job in jobs to cancel.
     */
    private fun isRunningThenToUiThread(block: suspend () -> Unit) {
        withRunningState {
            if (it) {
                runToUiThread {
                    block()
                }
            }
        }
    }

    private fun withRunningState(callback: (running: Boolean) -> Unit) {
        synchronized(this) {
            callback(running)
        }
    }

    /**
     * Finished jobs stay in the set until disconnect empties it.
     */
    private fun runToUiThread(callback: suspend () -> Unit) {
        val job = scope.launch {
            callback()
        }
        jobs.add(job)
    }

    // Intentionally does nothing.
    fun onBleType(bleType: BleType) {
    }

    /**
     * The byte goes through UByte so that negatives print as 0–ff, and single digits get a leading
     * zero, for example -1 becomes "ff" and 10 becomes "0a".
     */
    fun Byte.toHex(): String {
        var hex = toUByte().toString(16)
        if (hex.length < 2) {
            hex = "0$hex"
        }
        return hex
    }

    /**
     * Joins the bytes with commas, for example [1, -2] becomes "01,fe".
     */
    fun ByteArray.bytesToHex(): String {
        return joinToString(",") { it.toHex() }
    }

    fun getGatt() = gatt

    fun getMtu() = mtu

    fun getServicesDiscoveredCallback(): (() -> Unit)? {
        return servicesDiscoveredCallback
    }

    fun setServicesDiscoveredCallback(servicesDiscoveredCallback: (() -> Unit)?) {
        this.servicesDiscoveredCallback = servicesDiscoveredCallback
    }

    fun getTypeWrittenCallback(): ((BleType, status: Int) -> Unit)? {
        return typeWrittenCallback
    }

    fun setTypeWrittenCallback(typeWrittenCallback: ((BleType, status: Int) -> Unit)?) {
        this.typeWrittenCallback = typeWrittenCallback
    }

    fun getDisconnectedCallback(): (() -> Unit)? {
        return disconnectedCallback
    }

    fun setDisconnectedCallback(disconnectedCallback: (() -> Unit)?) {
        this.disconnectedCallback = disconnectedCallback
    }

    fun getMTUChangedCallback(): ((Int) -> Unit)? {
        return mtuChangedCallback
    }

    fun setMTUChangedCallback(mtuChangedCallback: ((mtu: Int) -> Unit)?) {
        this.mtuChangedCallback = mtuChangedCallback
    }

    /**
     * Content is returned as soon as writeBytes is called, not when the peripheral confirms the
     * write; the confirmation and its status arrive through typeWrittenCallback. A null gatt gives
     * GATTNotConnectedException. A characteristic missing from the discovered services, including
     * before discovery, gives GattCharacteristicNotFoundException.
     */
    fun write(type: BleType, bytes: ByteArray): BleTypeResponse {
        gatt?.let {
            val characteristic = characteristics[type]
            if (characteristic != null) {
                characteristic.writeBytes(it, bytes)
                return BleTypeResponse.Content(characteristic)
            } else {
                // get from server
                it.services.forEach { service ->
                    if (service.uuid == type.serviceUuid) {
                        service.characteristics.forEach { characteristic1 ->
                            if (characteristic1.uuid == type.characteristicUuid) {
                                synchronized(characteristics) { characteristics[type] = characteristic1 }
                                characteristic1.writeBytes(it, bytes)
                                return BleTypeResponse.Content(characteristic1)
                            }
                        }
                    }
                }
                return BleTypeResponse.Error(BLEConnectException.GattCharacteristicNotFoundException)
            }
        }
        return BleTypeResponse.Error(BLEConnectException.GATTNotConnectedException)
    }

    fun connect() {
        // Connects only when ScanBluetoothHolder's adapter can reach the constructor's device
        // (no adapter: no connection).
        scanBluetoothHolder.findDeviceByMac(device.address)?.let {
            // The old GATT is closed and the cache cleared before the new connection, so
            // characteristic objects from an earlier connection are never reused.
            mtu = 23
            gatt?.close()
            synchronized(characteristics) { characteristics.clear() }
            // With autoConnect set to true, Android keeps trying to connect in the background
            // instead of failing after a short timeout.
            gatt = device.connectGatt(context, true, gattCallback)
            running = true
        }
    }

    fun disconnect() {
        // Both disconnect and close are called, and then gatt is set to null, so write,
        // findCharacteristic and isWritable report not connected from then on.
        gatt?.let {
            mtu = 23
            it.disconnect()
            it.close()
            gatt = null
        }
        synchronized(characteristics) { characteristics.clear() }
        // Cancels and removes every job under the same lock that isRunningThenToUiThread uses, so
        // no new job can be added while the set is being emptied.
        synchronized(this) {
            running = false
            val iterator = jobs.iterator()
            while (iterator.hasNext()) {
                val job = iterator.next()
                if (job.isActive) {
                    job.cancel()
                }
                iterator.remove()
            }
        }
    }

    /**
     * Does the same cached-then-search lookup as write but writes nothing. The cache is checked
     * first even without a GATT, so a cached entry is returned while gatt is null.
     */
    fun findCharacteristic(
        type: BleType,
    ): BleTypeResponse {
        val characteristic = characteristics[type]
        if (characteristic != null) {
            return BleTypeResponse.Content(characteristic)
        }
        gatt?.let {
            it.services.forEach { service ->
                if (service.uuid == type.serviceUuid) {
                    service.characteristics.forEach { characteristic1 ->
                        if (characteristic1.uuid == type.characteristicUuid) {
                            synchronized(characteristics) { characteristics[type] = characteristic1 }
                            return BleTypeResponse.Content(characteristic1)
                        }
                    }
                }
            }
            return BleTypeResponse.Error(BLEConnectException.GattCharacteristicNotFoundException)
        }
        return BleTypeResponse.Error(BLEConnectException.GATTNotConnectedException)
    }

    /**
     * Returns false when there is no GATT; otherwise asks BleWriteUtils whether that GATT is busy.
     */
    fun isWritable(): Boolean {
        gatt?.let {
            return !BleWriteUtils.isDeviceBusy(it)
        } ?: return false
    }

    /**
     * Turns on notification for the characteristic on the local side, then writes the standard
     * Client Characteristic Configuration descriptor (0x2902) on the peripheral. Notify is chosen
     * over indicate. If the characteristic has neither property, the descriptor is still written
     * with whatever value it already had. Values that arrive afterwards show up only as log lines
     * in onCharacteristicChanged.
     */
    fun registerReader(bleType: BleType) {
        gatt?.let { gatt ->
            (findCharacteristic(bleType) as? BleTypeResponse.Content)?.chr?.let {
                val isSucceed = gatt.setCharacteristicNotification(it, true)
                AppLog.d("registerReader = $isSucceed")
                if (isSucceed) {
                    it.descriptors.forEach { descriptor ->
                        if (descriptor.uuid != UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")) return@forEach
                        if (it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        } else if (it.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
                            descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        }
                        gatt.writeDescriptor(descriptor)
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a GATT; the MTU that is granted comes back through onMtuChanged and
     * mtuChangedCallback.
     */
    fun requestMtu(mtu: Int) {
        gatt?.requestMtu(mtu)
    }
}
