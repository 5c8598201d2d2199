/*
 * Drives one tracker's Bluetooth LE link and its request protocol. requestConnect finds the device
 * by name through the app's scanner, then opens a GATT client. gattCallback receives binder-thread
 * events, captures their values and replays them on the main dispatcher to the registered
 * OnBLEListeners. Each protocol request runs under writeMutex: it may enable response
 * notifications, writes its bytes in MTU-sized packets paced by a TimeOutLockChannel, and waits up
 * to RESPONSE_TIMEOUT for a parsed answer. closeGatt resets all per-connection state, and queued
 * pendingTasks run whenever the lock is free after a request.
 */
package com.rallavex.pawfit.mvp.holder

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.intToBytes
import com.rallavex.pawfit.ext.pawfitDeviceName
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.AudioResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEAudioResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLEDisconnectionRescueValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEDisconnectionRescueValueFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLELightResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLELocationResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLELocationResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEOnlineStatusResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLEOnlineStatusValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEPowerResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEPowerResponseValueFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLEPwdResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLERemoteShutdownResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLERemoteShutdownValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponseValueFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLESetWiFiResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLESignalResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLESignalResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEVerifyWiFiResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BLEWiFiResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BleType
import com.rallavex.pawfit.mvp.model.jsonbean.BleWriteChrResponseFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.LightResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.P3AudioRequest
import com.rallavex.pawfit.mvp.model.jsonbean.P3LightRequest
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.PwdResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.SetWifiResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.VerifyWifiResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.WifiResponseValue
import com.rallavex.pawfit.mvp.ui.callback.OnBLEListener
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.experimental.xor
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One P3 tracker over a GATT connection of its own (the link P3BleManager pools). GATT events go
 * to the registered OnBLEListeners on the main thread; each request registers its listeners
 * (ConnectListener, WriteResponseListener, the one of sendRequest) and removes them when done.
 */
@SuppressLint("MissingPermission")
class P3BleHolder(
    val app: App,
    val identity: String
) : IP3BleHolder {

    companion object {
        const val TAG = "P3BleHolder"

        /**
         * ATT MTU before any exchange
         */
        const val DEFAULT_MTU = 23

        /**
         * In milliseconds; bounds enabling notifications, each wait for a packet's turn, and the
         * wait for the whole response.
         */
        const val RESPONSE_TIMEOUT = 60000L

        /**
         * Five seconds for the MTU exchange; a failed exchange is never passed to listeners, so
         * changeMtu then ends by this timeout.
         */
        const val MTU_TIMEOUT = 5000L
    }

    val context: Context
        get() = app

    @Volatile
    var gatt: BluetoothGatt? = null

    @Volatile
    private var services: List<BluetoothGattService>? = null

    /**
     * Filled lazily by findCharacteristic and read by findType on the callback thread, so both
     * lock on the map; closeGatt clears it because the entries belong to the closed client.
     */
    private val characteristicCache = HashMap<BleType, BluetoothGattCharacteristic>()

    /**
     * Null until a successful exchange on this connection; senders then fall back to DEFAULT_MTU.
     */
    @Volatile
    private var mtu: Int? = null

    /**
     * Set by a parsed queryPassword answer and reset by closeGatt, so each new connection starts
     * without it.
     */
    @Volatile
    private var pwdSent = false

    /**
     * Kept after the first successful lookup and not cleared by closeGatt, so reconnects skip the
     * scan.
     */
    private var bluetoothDevice: BluetoothDeviceWrapper? = null

    /**
     * Copy-on-write, so forEachListener iterates a snapshot and a listener may remove itself, or
     * another, while being called.
     */
    private val listeners = CopyOnWriteArrayList<OnBLEListener>()

    /**
     * Run (and removed by themselves) once no request is in flight; P3BleManager queues its release
     * here.
     */
    val pendingTasks: MutableList<() -> Unit> = CopyOnWriteArrayList()

    /**
     * Held for the whole of each request, which serialises them; isRequesting reports whether it
     * is taken.
     */
    private val writeMutex = Mutex()

    /**
     * Callback events are re-posted through this Main-dispatcher scope, so listeners are invoked
     * on the main thread.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    private val scanHolder: ScanBluetoothHolder
        get() = app.scanBluetoothHolder

    val gattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            AppLog.infoWithTag(TAG, "identity = $identity, status = $status, newState = $newState")
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // discoverServices only starts discovery; isLinked stays false until
                    // onServicesDiscovered stores the services.
                    AppLog.infoWithTag(TAG, "identity = $identity, discoverServices = ${gatt?.discoverServices()}")
                    runToUiThread { forEachListener { it.onConnected() } }
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Inside this block gatt is the callback's argument: after disconnect(true)
                    // the field is already null, so the late report is ignored rather than
                    // signalling a second disconnect.
                    runToUiThread {
                        // A report of an earlier, already closed client is dropped.
                        if (gatt != null && gatt != this@P3BleHolder.gatt) return@runToUiThread
                        closeGatt()
                        forEachListener { it.onDisconnected() }
                    }
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            AppLog.infoWithTag(TAG, "identity = $identity, onServicesDiscovered status = $status")
            // A failed or argument-less discovery is only logged; services stay null, so isLinked
            // stays false.
            if (status != BluetoothGatt.GATT_SUCCESS || gatt == null) return
            // The list is read on the callback thread and only published to services on the main
            // dispatcher, together with ServicesDiscoveredAction.
            val discovered = gatt.services
            runToUiThread {
                services = discovered
                ServicesDiscoveredAction(this@P3BleHolder).run()
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            AppLog.debugWithTag(TAG, "identity = $identity, onMtuChanged = $mtu, status = $status")
            if (status != BluetoothGatt.GATT_SUCCESS) return
            runToUiThread {
                this@P3BleHolder.mtu = mtu
                forEachListener { it.onMtuChanged(mtu) }
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            // The value is taken here: the characteristic is reused by the next write.
            val value = characteristic?.value
            // Events for characteristics never resolved through findCharacteristic have no cached
            // type and are dropped.
            val type = findType(characteristic) ?: return
            runToUiThread { forEachListener { it.onCharacteristicWrite(type, value, status) } }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            val value = characteristic?.value
            val type = findType(characteristic) ?: return
            runToUiThread { forEachListener { it.onCharacteristicRead(type, value, status) } }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            val value = characteristic?.value
            val type = findType(characteristic) ?: return
            runToUiThread { forEachListener { it.onNotify(type, value) } }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            val value = descriptor?.value
            // Listeners cannot tell this from a characteristic write except by the value, which
            // here is the descriptor's enable bytes.
            val type = findType(descriptor?.characteristic) ?: return
            runToUiThread { forEachListener { it.onCharacteristicWrite(type, value, status) } }
        }
    }

    /**
     * The block is launched on the holder's Main-dispatcher scope and handed to RunToUiThreadTask,
     * so each event is delivered in its own coroutine.
     */
    private fun runToUiThread(block: suspend () -> Unit) {
        scope.launch {
            RunToUiThreadTask(block).run()
        }
    }

    fun addBleListener(listener: OnBLEListener) {
        listeners.add(listener)
    }

    fun removeBleListener(listener: OnBLEListener) {
        listeners.remove(listener)
    }

    fun forEachListener(block: (OnBLEListener) -> Unit) {
        listeners.forEach(block)
    }

    /**
     * Matches on both the characteristic and its service UUID, since the same characteristic UUID
     * may appear under two services.
     */
    private fun findType(characteristic: BluetoothGattCharacteristic?): BleType? {
        characteristic ?: return null
        return synchronized(characteristicCache) {
            characteristicCache.entries.firstOrNull {
                it.value.uuid == characteristic.uuid && it.value.service?.uuid == characteristic.service?.uuid
            }?.key
        }
    }

    /**
     * With no cache entry for a type, the first characteristic whose UUID matches, under a service
     * with the type's service UUID, is cached and returned; later calls return it from the cache
     * until closeGatt. Without discovered services the adapter-based connect error comes back
     * instead.
     */
    fun findCharacteristic(type: BleType): BLEResponse<BluetoothGattCharacteristic> {
        val services = services ?: return getConnectError().toBLEResponseError()
        synchronized(characteristicCache) {
            characteristicCache[type]?.let { return BLEResponse.Content(it) }
            services.forEach { service ->
                if (service.uuid == type.serviceUuid) {
                    service.characteristics.forEach { chr ->
                        if (chr.uuid == type.characteristicUuid) {
                            characteristicCache[type] = chr
                            return BLEResponse.Content(chr)
                        }
                    }
                }
            }
        }
        return BLEConnectException.GattCharacteristicNotFoundException.toBLEResponseError()
    }

    /**
     * Starts one write; its outcome arrives through onCharacteristicWrite.
     */
    fun writeCharacteristic(type: BleType, value: ByteArray): BLEResponse<Unit> {
        val gatt = gatt ?: return getConnectError().toBLEResponseError()
        return when (val found = findCharacteristic(type)) {
            is BLEResponse.Error -> found.error.toBLEResponseError()
            is BLEResponse.Content -> {
                // The value is set on the shared characteristic object just before queuing; a
                // false return from writeCharacteristic means the write was not started and is
                // reported as BLEWriteNotResponseException.
                found.value.value = value
                if (gatt.writeCharacteristic(found.value)) {
                    BLEResponse.Content(Unit)
                } else {
                    BLEConnectException.BLEWriteNotResponseException.toBLEResponseError()
                }
            }
        }
    }

    /**
     * Writes content in packets of MTU - 3 bytes; each packet waits on the channel until the
     * previous write was answered.
     */
    suspend fun sendContentStatic(
        scope: CoroutineScope,
        type: BleType,
        content: ByteArray,
        channel: TimeOutLockChannel
    ): BLEResponse<Unit> {
        // Three bytes of each ATT packet are header, so the default MTU of 23 gives 20-byte
        // packets: 45 bytes go out as 20, 20 and 5 with three channel waits; an MTU of 185 gives
        // 182.
        val packetSize = (currentMtu ?: DEFAULT_MTU) - 3
        var start = 0
        // Empty content sends nothing and returns success.
        while (start < content.size && scope.isActive) {
            if (!channel.lock(RESPONSE_TIMEOUT)) {
                return BLEConnectException.BLEWriteNotResponseException.toBLEResponseError()
            }
            val end = min(start + packetSize, content.size)
            val response = writeCharacteristic(type, content.copyOfRange(start, end))
            if (response is BLEResponse.Error) {
                AppLog.errorWithTag(TAG, "identity = $identity, write $type fail ${response.error}")
                return response
            }
            start = end
        }
        return BLEResponse.Content(Unit)
    }

    fun getConnectError(): BLEConnectException {
        // Separates a switched-off adapter from a tracker that is merely not connected, so callers
        // can tell the two cases apart.
        return if (scanHolder.isAdapterEnabled()) {
            BLEConnectException.GATTNotConnectedException
        } else {
            BLEConnectException.BLENotOpenException
        }
    }

    fun isPwdSent(): Boolean = pwdSent

    /**
     * True while a request holds writeMutex; request's finally uses it to decide whether
     * pendingTasks may run.
     */
    fun isRequesting(): Boolean = writeMutex.isLocked

    override fun isLinked(): Boolean {
        // Both are needed: a connected client without discovered services cannot resolve
        // characteristics yet.
        return gatt != null && services != null
    }

    override val currentMtu: Int?
        get() = mtu

    suspend fun changeMtu(mtu: Int): BLEResponse<Int> {
        val gatt = gatt ?: return getConnectError().toBLEResponseError()
        // The listener is created inside the suspending block but must be removed outside it,
        // whether the exchange answered, timed out or was cancelled, hence the reference.
        val listenerRef = Ref.ObjectRef<OnBLEListener?>()
        val granted = try {
            withTimeoutOrNull(MTU_TIMEOUT) {
                suspendCancellableCoroutine<Int?> { continuation ->
                    val wrapper = ContinuationWrapper(continuation)
                    val listener = object : OnBLEListener {
                        override fun onMtuChanged(mtu: Int) {
                            wrapper.resume(mtu)
                        }
                    }
                    listenerRef.element = listener
                    addBleListener(listener)
                    // A false return means the request was not started, so the wait ends at once
                    // with null instead of running into MTU_TIMEOUT.
                    if (!gatt.requestMtu(mtu)) {
                        wrapper.resume(null)
                    }
                }
            }
        } finally {
            listenerRef.element?.let { removeBleListener(it) }
        }
        AppLog.infoWithTag(TAG, "identity = $identity, changeMtu $mtu -> $granted")
        // granted is what the peer accepted and may be lower than the requested mtu; only null,
        // from a refusal or a timeout, becomes an error.
        return granted?.let { BLEResponse.Content(it) }
            ?: BLEConnectException.BLESetMtuFailException.toBLEResponseError()
    }

    override suspend fun requestConnect(timeOut: Long, count: Int): BLEResponse<P3BleHolder> {
        // An already linked holder returns itself without touching the scanner or the GATT state.
        if (isLinked()) {
            return BLEResponse.Content(this)
        }
        if (!scanHolder.isAdapterEnabled()) {
            return BLEConnectException.BLENotOpenException.toBLEResponseError()
        }
        // Polls the scanner's recent results every 700 ms for the name identity.pawfitDeviceName()
        // returns, for at most timeOut; the device found is remembered below.
        val device = bluetoothDevice ?: withTimeoutOrNull(timeOut) {
            while (isActive) {
                val found = app.keepBleScanner.findRecentDeviceByName(identity.pawfitDeviceName())
                if (found != null) {
                    return@withTimeoutOrNull found
                }
                delay(700)
            }
            null
        } ?: return BLEConnectException.BLENotFoundException.toBLEResponseError()
        bluetoothDevice = device
        // A second, separate timeOut covers all count attempts together, so the whole call can
        // take about twice timeOut; count 0 makes no attempt and ends in BLEDisConnectException.
        val connected = withTimeoutOrNull(timeOut) {
            repeat(count) {
                var connectListener: ConnectListener? = null
                val success = try {
                    ConnectGattAction(this@P3BleHolder, device) { connectListener = it }.run()
                } finally {
                    // Each attempt's ConnectListener is removed whether the attempt succeeded,
                    // failed or was cancelled by the timeout.
                    connectListener?.let { removeBleListener(it) }
                }
                if (success) {
                    return@withTimeoutOrNull true
                }
                // A failed attempt closes its client before the next one, so gattCount and the
                // per-connection state are reset in between.
                closeGatt()
                RequestTask().run()
            }
            false
        } ?: false
        if (!connected) {
            // Covers the attempt cut short by the timeout, whose client would otherwise stay open.
            closeGatt()
            return BLEConnectException.BLEDisConnectException.toBLEResponseError()
        }
        return BLEResponse.Content(this)
    }

    /**
     * Immediate closes the GATT client at once; otherwise it is closed when the disconnect is
     * reported.
     */
    fun disconnect(immediate: Boolean = false) {
        // Without a client there is nothing to do and no listener is told.
        val current = gatt ?: return
        AppLog.infoWithTag(TAG, "identity = $identity, disconnect immediate = $immediate")
        current.disconnect()
        if (immediate) {
            closeGatt()
            forEachListener { it.onDisconnected() }
        }
    }

    /**
     * The early return and clearing gatt first mean gattCount drops by one per closed client even
     * when both the disconnect report and disconnect(true) reach here.
     */
    private fun closeGatt() {
        val current = gatt ?: return
        gatt = null
        current.close()
        app.gattCount -= 1
        services = null
        mtu = null
        pwdSent = false
        synchronized(characteristicCache) {
            characteristicCache.clear()
        }
    }

    private suspend fun <T : BLEResponseValue> request(
        requestManager: BleType,
        responseManager: BleType,
        factory: BLEResponseValueFactory<T>,
        writeData: ByteArray,
        checkBeforeWrite: (() -> Boolean)? = null
    ): BLEResponse<T> {
        // Writes writeData to requestManager in packets and waits for the answer on
        // responseManager, which may be a different characteristic.
        return request(responseManager, factory, checkBeforeWrite) { scope, channel ->
            sendContentStatic(scope, requestManager, writeData, channel)
        }
    }

    /**
     * One request at a time: enables the response notifications, registers the response listener,
     * then lets sender write; ends with the parsed response, the connect error, or
     * BLEWriteNotResponseException after RESPONSE_TIMEOUT.
     */
    private suspend fun <T : BLEResponseValue> request(
        responseManager: BleType,
        factory: BLEResponseValueFactory<T>,
        checkBeforeWrite: (() -> Boolean)?,
        sender: suspend (CoroutineScope, TimeOutLockChannel) -> Unit
    ): BLEResponse<T> {
        try {
            // withLock suspends later callers until the running request has ended, so requests
            // never interleave their packets or responses.
            return writeMutex.withLock {
                if (!isLinked()) {
                    return@withLock getConnectError().toBLEResponseError()
                }
                // For a notifying response type, awaitWriteResponse is waited on for up to
                // RESPONSE_TIMEOUT before anything is written; a timeout becomes
                // BLEDescriptorWriteFail.
                if (responseManager.isNotify) {
                    val notifyListener = Ref.ObjectRef<OnBLEListener?>()
                    val enabled = try {
                        withTimeoutOrNull(RESPONSE_TIMEOUT) {
                            awaitWriteResponse(notifyListener, responseManager)
                        } ?: BLEConnectException.BLEDescriptorWriteFail.toBLEResponseError()
                    } finally {
                        notifyListener.element?.let { removeBleListener(it) }
                    }
                    if (enabled is BLEResponse.Error) {
                        return@withLock enabled.error.toBLEResponseError()
                    }
                }
                // Only an explicit false aborts; a null check or true lets the write proceed,
                // after notifications are already on.
                if (checkBeforeWrite?.invoke() == false) {
                    return@withLock BLEConnectException.WriteCheckFailException.toBLEResponseError()
                }
                val channel = TimeOutLockChannel()
                val listenerRef = Ref.ObjectRef<OnBLEListener?>()
                try {
                    coroutineScope {
                        val requestScope = this
                        val senderJob = Ref.ObjectRef<Job?>()
                        val ready = Ref.BooleanRef()
                        // The sender runs as a child so cancelChildren below can stop it once a
                        // response or the timeout ends the wait; it writes nothing unless
                        // waitUntilReady returns true.
                        senderJob.element = launch {
                            if (waitUntilReady(ready)) {
                                try {
                                    sender(this, channel)
                                } catch (e: TimeoutException) {
                                    // A write left unanswered: the request ends by its own timeout.
                                    AppLog.errorWithTag(TAG, "identity = $identity, sender timeout")
                                }
                            }
                        }
                        // The response wait runs in the request scope itself, alongside the
                        // sender, and is bounded by RESPONSE_TIMEOUT; a timeout yields null.
                        val response = withTimeoutOrNull(RESPONSE_TIMEOUT) {
                            requestScope.sendRequest(senderJob, this@P3BleHolder, listenerRef, ready, factory, responseManager, channel)
                        }
                        // Without this, coroutineScope would wait for a sender still blocked on
                        // its channel before returning.
                        coroutineContext.cancelChildren()
                        // A null or otherwise typed result becomes BLEWriteNotResponseException.
                        @Suppress("UNCHECKED_CAST")
                        (response as? BLEResponse<T>)
                            ?: BLEConnectException.BLEWriteNotResponseException.toBLEResponseError()
                    }
                } finally {
                    // Cleanup runs on every exit, including cancellation, so no response listener
                    // outlives its request.
                    listenerRef.element?.let { removeBleListener(it) }
                    channel.cancel()
                }
            }
        } finally {
            // Checked after the lock is released: if another request has already taken it, the
            // tasks wait for that request's end instead.
            if (!isRequesting()) {
                pendingTasks.forEach { it() }
            }
        }
    }

    /**
     * Frames here are a two-byte length followed by that many payload bytes: 1, then a single
     * command byte; queryLocation, setOnlineStatus and setDisconnectionRescue use the same framing
     * with length 2.
     */
    override suspend fun queryPower(): BLEResponse<BLEPowerResponseValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLEPowerResponseValueFactory,
            1.intToBytes(2) + 0x05.toByte()
        )
    }

    override suspend fun shutdownRemote(): BLEResponse<BLERemoteShutdownValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLERemoteShutdownResponseFactory,
            1.intToBytes(2) + 0xe.toByte()
        )
    }

    override suspend fun queryWifiList(): BLEResponse<WifiResponseValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLEWiFiResponseFactory,
            1.intToBytes(2) + 0xa.toByte()
        )
    }

    override suspend fun queryWifiStatus(): BLEResponse<WifiResponseValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLEWiFiResponseFactory,
            1.intToBytes(2) + 1.toByte()
        )
    }

    override suspend fun querySignal(): BLEResponse<BLESignalResponseValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLESignalResponseFactory,
            1.intToBytes(2) + 0x04.toByte()
        )
    }

    override suspend fun queryLocation(): BLEResponse<BLELocationResponseValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLELocationResponseFactory,
            2.intToBytes(2) + 0xd.toByte() + 0.toByte()
        )
    }

    override suspend fun setOnlineStatus(online: Boolean): BLEResponse<BLEOnlineStatusValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLEOnlineStatusResponseFactory,
            2.intToBytes(2) + 0x10.toByte() + (if (online) 1 else 0).toByte()
        )
    }

    override suspend fun setDisconnectionRescue(open: Boolean): BLEResponse<BLEDisconnectionRescueValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLEDisconnectionRescueValueFactory,
            2.intToBytes(2) + 0xf.toByte() + (if (open) 1 else 0).toByte()
        )
    }

    /**
     * The password is the identity xor the key; a parsed answer marks it sent for this connection.
     */
    override suspend fun queryPassword(): BLEResponse<PwdResponseValue> {
        val encryptKey = charArrayOf('P', 'L', 'A', 'C', 'E', 'H', 'L', 'D')
        // Each identity byte is xored with the key character at the same index, so the output has
        // the identity's byte length.
        val writeData = identity.toByteArray().mapIndexed { index, byte ->
            encryptKey[index].code.toByte() xor byte
        }.toByteArray()
        return request(
            BleType.PwdManager,
            BleType.PwdResponseManager,
            BLEPwdResponseFactory,
            writeData
        ).also {
            // Only a parsed answer counts; errors leave pwdSent unchanged.
            if (it is BLEResponse.Content) {
                pwdSent = true
            }
        }
    }

    /**
     * The tracker echoes the written bytes in the write callback.
     */
    override suspend fun ackLocation(): BLEResponse<Unit> {
        // Same bytes as queryLocation except the last one, 1 instead of 0.
        val writeArray = 2.intToBytes(2) + 0xd.toByte() + 1.toByte()
        // The answer is read from the written characteristic itself, and success requires the echo
        // to equal all four bytes.
        return when (val response = request(
            BleType.ProtocolManager,
            BleType.ProtocolManager,
            BleWriteChrResponseFactory,
            writeArray
        )) {
            is BLEResponse.Content -> if (response.value.data.contentEquals(writeArray)) {
                BLEResponse.Content(Unit)
            } else {
                BLEConnectException.BLEWriteNotResponseException.toBLEResponseError()
            }
            is BLEResponse.Error -> response.error.toBLEResponseError()
        }
    }

    override suspend fun setWifi(wifis: List<P3WifiData>): BLEResponse<SetWifiResponseValue> {
        // Layout after the two-byte length prefix: 0x03, the network count, then per network the
        // MAC bytes, SSID length and bytes, password length and bytes, and a closing 0x04.
        val content = arrayListOf<Byte>()
        content.add(0x03)
        content.add(wifis.size.toByte())
        wifis.forEach { wifi ->
            content.addAll(wifi.mac.toList())
            wifi.ssid.toByteArray().let {
                // Lengths count UTF-8 bytes, not characters: the SSID Café is 4 characters but 5
                // bytes.
                content.addAll(it.size.intToBytes(1).toList())
                content.addAll(it.toList())
            }
            wifi.pwd.toByteArray().let {
                content.addAll(it.size.intToBytes(1).toList())
                content.addAll(it.toList())
            }
            content.add(0x04)
        }
        // The prefix counts every byte after it; with an empty list the body is 0x03, 0x00, so the
        // prefix is 2 and four bytes are sent in all.
        content.addAll(0, content.size.intToBytes(2).toList())
        // Sent by SetWifisTask over the channel rather than by sendContentStatic; the answer comes
        // on ProtocolResponseManager.
        return request(BleType.ProtocolResponseManager, BLESetWiFiResponseFactory, null) { scope, channel ->
            SetWifisTask(this, content, channel)(scope)
        }
    }

    /**
     * Uses the pwd argument, not wifi.pwd, and ends the body with the network's security byte; the
     * length prefix is added last, as in setWifi.
     */
    override suspend fun verifyWifi(wifi: P3WifiData, pwd: String): BLEResponse<VerifyWifiResponseValue> {
        val content = ArrayList<Byte>()
        content.add(2.toByte())
        content.addAll(wifi.mac.toList())
        wifi.ssid.toByteArray().let {
            content.addAll(it.size.intToBytes(1).toList())
            content.addAll(it.toList())
        }
        pwd.toByteArray().let {
            content.addAll(it.size.intToBytes(1).toList())
            content.addAll(it.toList())
        }
        content.add(wifi.legalSecurity.toByte())
        content.addAll(0, content.size.intToBytes(2).toList())
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLEVerifyWiFiResponseFactory,
            content.toByteArray()
        )
    }

    /**
     * Waits for the tracker's Wi-Fi setting report (BindWifiRespBroadcast) for this tracker, or the
     * first one while it belongs to no pet of the user yet.
     */
    override suspend fun awaitWifiConnect(): HttpResponse<Unit> = awaitWifiSettingReport(app, identity)

    override suspend fun requestLight(
        lightRequest: P3LightRequest,
        checkBeforeWrite: (() -> Boolean)?
    ): BLEResponse<LightResponseValue> {
        // No length prefix here: mode, brightness, then duration as two bytes, so four bytes in
        // all.
        return request(
            BleType.Light,
            BleType.LightResponse,
            BLELightResponseFactory,
            (listOf(lightRequest.mode.toByte(), lightRequest.brightness.toByte()) +
                    lightRequest.duration.intToBytes(2).toList()).toByteArray(),
            checkBeforeWrite
        )
    }

    override suspend fun requestAudio(
        audioRequest: P3AudioRequest,
        checkBeforeWrite: (() -> Boolean)?
    ): BLEResponse<AudioResponseValue> {
        // Same four-byte shape: mode, index, then times as two bytes.
        return request(
            BleType.PlayAudio,
            BleType.AudioResponseManager,
            BLEAudioResponseFactory,
            (listOf(audioRequest.mode.toByte(), audioRequest.index.toByte()) +
                    audioRequest.times.intToBytes(2).toList()).toByteArray(),
            checkBeforeWrite
        )
    }

    override suspend fun sendAudio(
        stream: InputStream,
        sum: Int,
        voiceIndex: Int,
        writeProgressCallback: ((Double, Int) -> Unit)?
    ): BLEResponse<AudioResponseValue> {
        // SendAudioTask does the writing over the channel; only the answer on AudioResponseManager
        // is parsed here.
        return request(BleType.AudioResponseManager, BLEAudioResponseFactory, null) { scope, channel ->
            SendAudioTask(this, sum, stream, voiceIndex, channel, writeProgressCallback).run(scope, this)
        }
    }
}

/**
 * Turns on the notifications of type: locally, then through its client configuration descriptor.
 * The descriptor write is answered through onCharacteristicWrite (WriteResponseListener).
 */
internal fun enableNotificationsStatic(holder: P3BleHolder, type: BleType): BLEResponse<Unit> {
    val gatt = holder.gatt ?: return holder.getConnectError().toBLEResponseError()
    val chr = when (val found = holder.findCharacteristic(type)) {
        is BLEResponse.Error -> return found.error.toBLEResponseError()
        is BLEResponse.Content -> found.value
    }
    val descriptor = chr.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID)
    if (!gatt.setCharacteristicNotification(chr, true) || descriptor == null) {
        return BLEConnectException.BLEDescriptorWriteFail.toBLEResponseError()
    }
    // Indication is chosen whenever the characteristic supports it, even if it also supports plain
    // notification.
    descriptor.value = if (chr.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
        BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
    } else {
        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
    }
    // A false return means the descriptor write was not started.
    return if (gatt.writeDescriptor(descriptor)) {
        BLEResponse.Content(Unit)
    } else {
        BLEConnectException.BLEDescriptorWriteFail.toBLEResponseError()
    }
}

/**
 * The standard Client Characteristic Configuration descriptor, through which a peer is told to
 * send notifications or indications.
 */
private val CLIENT_CHARACTERISTIC_CONFIG_UUID: UUID =
    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
