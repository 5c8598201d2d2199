/*
 * Drives one tracker over Bluetooth LE on top of the Nordic BleManager. It finds the device by
 * name among recent scan results, connects and negotiates an MTU, then exchanges framed byte
 * commands for power, signal, Wi-Fi, location, light, audio and password. Every command passes
 * through request, which holds a mutex so only one exchange runs at a time and resolves the write
 * and response characteristics from the discovered services, caching them per BleType. request
 * splits the payload into MTU-sized writes; when a response type is given, it gathers notification
 * chunks until that type validates them and a factory parses the bytes. The services,
 * characteristic cache and authorized flag are filled after connecting and cleared together when
 * the library invalidates services, so requestConnect must succeed before any command works.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.pawfit.broadcast.BindWifiRespBroadcast
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.MsgThrowable
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.WaitJob
import com.rallavex.pawfit.common.base.join
import com.rallavex.pawfit.ext.intToBytes
import com.rallavex.pawfit.ext.pawfitDeviceName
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
import com.rallavex.pawfit.mvp.model.jsonbean.BleWriteChrResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.LightResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.P3AudioRequest
import com.rallavex.pawfit.mvp.model.jsonbean.P3LightRequest
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.PwdResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.SetWifiResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.VerifyWifiResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.WifiResponseValue
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder

import java.io.BufferedInputStream
import java.io.InputStream

import kotlin.coroutines.resume
import kotlin.experimental.xor
import kotlin.math.min

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.RequestFailedException
import no.nordicsemi.android.ble.ktx.suspend

/**
 * Each instance is bound to one tracker identity and one model. The model chooses the MTU, the
 * write type, the connect timeout and the pause between requests. The identity gives the
 * advertised name that is searched for and the bytes of the password query.
 */
@Suppress("MemberVisibilityCanBePrivate")
class NeoP3BleHolder(
    private val app: App,
    private val identity: String,
    val model: String
) : BleManager(app),
    IP3BleHolder {

    /**
     * Set in the library's service check and cleared in onServicesInvalidated, so it is null
     * whenever no services are known.
     */
    var gatt: BluetoothGatt? = null
    private var mtu: Int? = null
    /**
     * Becomes true only after queryPassword returns Content. It goes back to false when services
     * are invalidated, so after a reconnect the password query has to be sent again.
     */
    var authorized: Boolean = false

    /**
     * Kept after the first successful search in requestConnect, so later connects reuse it without
     * scanning; no code in this class clears it.
     */
    private var bluetoothDevice: BluetoothDeviceWrapper? = null

    // 缓存
    private var services: List<BluetoothGattService>? = null
    /**
     * Maps each BleType to the characteristic found for it. findCharacteristic fills it lazily and
     * onServicesInvalidated empties it, so handles from an earlier connection are not returned.
     */
    private val characteristicCache = HashMap<BleType, BluetoothGattCharacteristic>()
    private val descriptorCache = HashMap<BleType, BluetoothGattDescriptor>()

    /**
     * Held for a whole exchange, including the pause after it, so the notification callbacks and
     * chunked writes of two commands never interleave.
     */
    private val writeMutex = Mutex()

    /**
     * Read through the App on each access rather than stored in the holder.
     */
    private val scanner: AppKeepBleScanner
        get() = app.keepBleScanner

    private val scanHolder: ScanBluetoothHolder
        get() = app.scanBluetoothHolder

    val protocolVersion = 2

    /**
     * Resolves the characteristic for a BleType. With no discovered services it returns the
     * not-connected error; otherwise it returns a cache hit, or else the first characteristic
     * whose service UUID and characteristic UUID both match, which is then cached. If two services
     * share a UUID, the one listed first in the discovered services wins.
     */
    private fun findCharacteristic(
        type: BleType
    ): BLEResponse<BluetoothGattCharacteristic> {
        val services = services ?: return BLEResponse.Error(notConnectedError())
        val cacheRet = characteristicCache[type]
        if (cacheRet != null) {
            return BLEResponse.Content(cacheRet)
        }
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
        // Reached when services are known but no characteristic matches both UUIDs. This miss is
        // not cached, so the next call scans the services again.
        return BLEResponse.Error(BLEConnectException.GattCharacteristicNotFoundException)
    }

    override fun log(priority: Int, message: String) {
        // 不输出库内部日志
    }

    /**
     * Maps library failures to the app's BLEConnectException; null means the failure is not
     * recognised. Each caller then supplies its own default: BLEDescriptorWriteFail in _request,
     * BLESetMtuFailException in requestMaxMtu and BLEDisConnectException in requestConnect.
     */
    private fun Throwable.toConnectException(): BLEConnectException? {
        return when (this) {
            is BluetoothDisabledException -> BLEConnectException.BLENotOpenException
            is DeviceDisconnectedException -> BLEConnectException.BLEDisConnectException
            is RequestFailedException -> {
                // Only the listed status codes are mapped; any other status of a failed request
                // yields null.
                when (status) {
                    // -100 表示 蓝牙没打开
                    -100 -> BLEConnectException.BLENotOpenException
                    -1 -> BLEConnectException.BLEDisConnectException
                    -5 -> BLEConnectException.BLEWriteNotResponseException
                    -4 -> {
                        BLEConnectException.BLEDescriptorWriteFail
                    }
                    -3 -> {
                        BLEConnectException.GattCharacteristicNotFoundException
                    }
                    else -> null
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Reads the MTU the library currently reports, not the mtu field of this class.
     */
    override val currentMtu: Int?
        get() = getMtu()

    /**
     * Callback for the MTU request queued in initialize. It stores the granted value, which can be
     * lower than the value asked for.
     */
    private fun onMtuChanged(
        device: BluetoothDevice, mtu: Int
    ) {
        AppLog.debugWithTag(TAG, "$identity, mtu =  $mtu")
        this.mtu = mtu
    }

    override fun isLinked(): Boolean {
        return isConnected
    }

    /**
     * Logs the identity, then hands over to BleManager.close to end the connection.
     */
    override fun close() {
        AppLog.infoWithTag(TAG, "close $identity")
        super.close()
    }

    /**
     * Chooses the error for having no known services. If the adapter is on, the cause is a missing
     * GATT connection; otherwise Bluetooth itself is off.
     */
    protected fun notConnectedError(): BLEConnectException {
        return if (scanHolder.isAdapterEnabled()) {
            BLEConnectException.GATTNotConnectedException
        } else {
            BLEConnectException.BLENotOpenException
        }
    }

    /**
     * Entry point for every command: runs _request under writeMutex. For models other than Tr3 it
     * keeps the lock for another 2 s after the result, so the next command starts at least 2 s
     * later. Example: two queryPower calls made back to back on such a model finish about 2 s
     * apart plus their own transfer time.
     */
    suspend fun <T : BLEResponseValue> request(
        requestManger: BleType,
        responseManager: BleType?,
        factory: BLEResponseValueFactory<T>,
        writeData: ByteArray,
        checkBeforeWrite: (() -> Boolean)? = null,
        writeProgressCallback: ((Double, Sum: Int) -> Unit)? = null,
    ): BLEResponse<T> {
        return writeMutex.withLock {
            _request(requestManger, responseManager, factory, writeData, checkBeforeWrite,writeProgressCallback).apply {
                if (!DeviceModel.isTr3(model)) {
                    delay(2000)
                }
            }
        }
    }

    /**
     * Performs one exchange without the lock; calling it directly skips the mutex and the pause
     * that request adds. The order is: enable notifications on the response characteristic,
     * resolve the write characteristic, run checkBeforeWrite, write, wait for the reply if one is
     * expected, then parse it with factory.
     */
    suspend fun <T : BLEResponseValue> _request(
        requestManger: BleType,
        responseManager: BleType?,
        factory: BLEResponseValueFactory<T>,
        writeData: ByteArray,
        checkBeforeWrite: (() -> Boolean)? = null,
        writeProgressCallback: ((Double, Sum: Int) -> Unit)? = null,
    ): BLEResponse<T> {
        var responseChr: BluetoothGattCharacteristic? = null
        // Notifications are enabled only for response types marked isNotify. They are switched on
        // before anything is written, so a reply that comes right after the last chunk can still
        // be received.
        if (responseManager != null && responseManager.isNotify) {
            val responseResult = findCharacteristic(responseManager)
            if (responseResult is BLEResponse.Error) {
                return responseResult.error.toBLEResponseError()
            }
            if (responseResult is BLEResponse.Content) {
                try {
                    enableNotifications(responseResult.value).suspend().apply {
                        AppLog.infoWithTag(TAG, "enableNotifications = $this")
                    }
                } catch (e: Throwable) {
                    AppLog.errorWithTag(
                        TAG,
                        "enableNotifications\n${AppLog.getStackTraceString2(e)}"
                    )
                    // Any failure while enabling notifications becomes BLEDescriptorWriteFail
                    // whatever its cause, and nothing is written.
                    return BLEResponse.Error(BLEConnectException.BLEDescriptorWriteFail)
                }
                responseChr = responseResult.value
            }
        }
        val writeResult = findCharacteristic(requestManger)
        if (writeResult is BLEResponse.Error) {
            return writeResult.error.toBLEResponseError()
        }
        val writeChrValue = (writeResult as BLEResponse.Content).value
        // The check runs after both characteristics are resolved but before the first byte is
        // sent. A null check counts as passing; false ends the call with WriteCheckFailException.
        if (checkBeforeWrite?.invoke() == false) {
            AppLog.debug("checkBeforeWrite?.invoke() == false = ${checkBeforeWrite?.invoke() == false}")
            return BLEConnectException.WriteCheckFailException.toBLEResponseError()
        }
        try {
            AppLog.infoWithTag(
                TAG,
                "responseChr = ${responseChr?.uuid}, responseManager = $responseManager"
            )
            // With a response type, the exchange runs as a WaitJob that listens for notifications
            // and sends the payload. A null from join() becomes BLEWriteNotResponseException.
            val dataBLEResponse: BLEResponse<ByteArray> = if (responseManager != null) {
                // 需要 返回结果
                (object : WaitJob<BLEResponse<ByteArray>>() {
                    // 定义标记
                    private val requestTag = "requestWriteBle"
                    override val name: String
                        get() = requestTag

                    // Suspends until the gathered notification bytes pass
                    // responseManager.validate. Chunks are appended in arrival order to a list
                    // local to this call, so bytes from an earlier command are never mixed in.
                    // Example: if a reply arrives as 20 bytes and then 8, validate first sees 20
                    // bytes and fails, then sees all 28, and all 28 are returned.
                    override suspend fun onListen(): BLEResponse<ByteArray> {
                        return suspendCancellableCoroutine { co ->
                            val continuationWrapper = ContinuationWrapper(co)
                            // 局部变量
                            val list = arrayListOf<Byte>()
                            // 开始准备数据
                            setNotificationCallback(responseChr).with { device, result ->
                                result.value?.let { currentArray ->
                                    list.addAll(currentArray.toList())
                                }
                                val currentByteArray = list.toByteArray()
                                AppLog.debugWithTag(
                                    TAG,
                                    "currentByteArray.size = ${currentByteArray.size}"
                                )
                                if (responseManager.validate(currentByteArray)) {
                                    // 满足条件 返回数据
                                    continuationWrapper.resume(BLEResponse.Content(currentByteArray))
                                    return@with
                                }
                                // 继续等待下一次数据
                            }
                        }
                    }

                    // Removes the notification callback once listening ends, so later
                    // notifications are not routed to this finished job.
                    override suspend fun onListenRelease() {
                        super.onListenRelease()
                        // 释放监听后移除通知回调
                        removeNotificationCallback(responseChr)
                    }

                    // Writes the payload in chunks and returns an error only if a write fails.
                    // After a full write it waits 60 s and then returns null, so on the success
                    // path the reply comes from onListen.
                    override suspend fun onSend(): BLEResponse<ByteArray>? {
                        // 发送数据 并等待结果
                        var current = 0
                        try {
                            val isTr3 = DeviceModel.isTr3(model)
                            // 每包的最大长度
                            val writeDataSize = getMtu() - 3
                            // Each chunk holds at most the MTU minus the 3-byte ATT header.
                            // Example: with MTU 247 and 600 bytes, the chunks cover 0–244, 244–488
                            // and 488–600, and progress reports 0.41, 0.81 and 1.0 with ends 244,
                            // 488 and 600.
                            while (current < writeData.size) {
                                // min stops the last chunk from reaching past the end of the data.
                                val end = min(current + writeDataSize, writeData.size)
                                val childWriteArray = writeData.copyOfRange(current, end)
                                writeCharacteristic(
                                    writeChrValue,
                                    childWriteArray,
                                    if (isTr3) {
                                        // 一号机没有回调
                                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                                    } else {
                                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                                    }
                                ).suspend()
                                // Reported after each chunk's write completes, as the fraction of
                                // bytes sent so far together with the end offset.
                                writeProgressCallback?.invoke(
                                    if (writeData.isEmpty()) 0.0 else 1.0 * end / writeData.size,
                                    end
                                )
                                // Advances by the full chunk size; on the last chunk this can pass
                                // writeData.size, which simply ends the loop.
                                current += writeDataSize
                            }
                        } catch (e: Throwable) {
                            AppLog.infoWithTag(TAG, "writeCharacteristic\n${AppLog.getStackTraceString2(e)}")
                            // A failed chunk ends the exchange at once with the mapped error,
                            // defaulting to BLEDescriptorWriteFail.
                            return (e.toConnectException()
                                ?: BLEConnectException.BLEDescriptorWriteFail).toBLEResponseError()
                        }
                        // waitJob stop 方法可以制止
                        delay(60000L)
                        return null
                    }

                    override suspend fun stop() {
                        super.stop()
                    }
                }).join() ?: BLEConnectException.BLEWriteNotResponseException.toBLEResponseError()
            } else {
                // 不需要 返回结果
                try {
                    // Without a response type, the whole payload is written in one
                    // WRITE_TYPE_DEFAULT request, outside the chunking loop. The result is the
                    // data the library reports as written, and ackLocation compares it with what
                    // it sent.
                    writeCharacteristic(
                        writeChrValue,
                        writeData,
                        // 有回调
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    ).suspend().run {
                        val data = value!!
                        AppLog.infoWithTag(TAG, "writeCharacteristic with response: data.value = $data")
                        BLEResponse.Content(data)
                    }
                } catch (e: Throwable) {
                    AppLog.errorWithTag(
                        TAG,
                        "request with response\n${AppLog.getStackTraceString2(e)}"
                    )
                    (e.toConnectException()
                        ?: BLEConnectException.BLEDescriptorWriteFail).toBLEResponseError()
                }
            }
            AppLog.debugWithTag(TAG,"${factory::class.simpleName} response = $dataBLEResponse ")
            return when (dataBLEResponse) {
                is BLEResponse.Content -> {
                    // The factory receives the raw bytes and the model. A null result makes the !!
                    // throw, and the outer catch below maps that throw.
                    BLEResponse.Content(factory.parseResponse(dataBLEResponse.value, model)!!)
                }
                is BLEResponse.Error -> {
                    dataBLEResponse.error.toBLEResponseError()
                }
            }
        } catch (e: Throwable) {
            AppLog.errorWithTag(
                TAG,
                "request\n${AppLog.getStackTraceString2(e)}"
            )
            // Catches anything thrown above, parsing included; causes that toConnectException does
            // not recognise become BLEDescriptorWriteFail.
            return BLEResponse.Error((e.toConnectException()
                ?: BLEConnectException.BLEDescriptorWriteFail))
        }
    }

    /**
     * Called by the library while the connection is being set up. The MTU request is queued rather
     * than awaited, and its result arrives in onMtuChanged. Tr3 asks for 123, other models for
     * 247.
     */
    override fun initialize() {
        val mtu = if (DeviceModel.isTr3(model)) {
            123
        } else {
            247
        }
        requestMtu(mtu).with { device, mtu -> onMtuChanged(device, mtu) }.enqueue()
    }

    /**
     * Frame: a two-byte length holding 1, then the single payload byte 0x05. The same layout with
     * another payload byte is used by shutdownRemote (0x0e), queryWifiList (0x0a), querySignal
     * (0x04) and queryWifiStatus (0x01).
     */
    override suspend fun queryPower(): BLEResponse<BLEPowerResponseValue> {
        return request(
            BleType.ProtocolManager,
            BleType.ProtocolResponseManager,
            BLEPowerResponseValueFactory,
            1.intToBytes(2) + 0x05.toByte()
        )
    }

    /**
     * Asks for the model's MTU only when the current one differs, and stores the granted value,
     * which can be below the value asked for. Example: a non-Tr3 tracker at 23 asks for 247; one
     * already at 247 returns 247 without sending a request.
     */
    suspend fun requestMaxMtu(): BLEResponse<Int> {
        val newMtu = if (DeviceModel.isTr3(model)) {
            123
        } else {
            247
        }
        if (currentMtu != null && currentMtu == newMtu) {
            AppLog.infoWithTag(
                TAG,
                "requestMaxMtu same newMtu = $newMtu, currentMtu = $currentMtu"
            )
            return BLEResponse.Content(newMtu)
        }
        return try {
            requestMtu(newMtu).suspend().also { this.mtu = it }.also {
                AppLog.infoWithTag(
                    TAG,
                    "requestMaxMtu different newMtu = $newMtu, currentMtu = $currentMtu"
                )
            }.let { BLEResponse.Content(it) }
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, "requestMaxMtu ${AppLog.getStackTraceString2(e)}")
            // Failures that are not recognised become BLESetMtuFailException.
            BLEResponse.Error(e.toConnectException() ?: BLEConnectException.BLESetMtuFailException)
        }
    }

    override suspend fun shutdownRemote(): BLEResponse<BLERemoteShutdownValue> {
        val writeData: ByteArray = 1.intToBytes(2) + 0xe.toByte()
        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLERemoteShutdownResponseFactory,
            writeData = writeData
        )
    }

    override suspend fun queryWifiList(): BLEResponse<WifiResponseValue> {
        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLEWiFiResponseFactory,
            writeData = 1.intToBytes(2) + 0xa.toByte()
        )
    }

    /**
     * Builds the payload by XOR-ing each UTF-8 byte of the identity with the key character at the
     * same index, so the payload is as long as those bytes. It goes to the password
     * characteristics rather than the protocol ones.
     */
    override suspend fun queryPassword(): BLEResponse<PwdResponseValue> {
        val currentIdentity = identity
        val encryptKey = charArrayOf('P', 'L', 'A', 'C', 'E', 'H', 'L', 'D')
        val writeData = currentIdentity.toByteArray().mapIndexed { index, byte ->
            encryptKey[index].toByte() xor byte
        }.toByteArray()
        return request(
            requestManger = BleType.PwdManager,
            responseManager = BleType.PwdResponseManager,
            factory = BLEPwdResponseFactory,
            writeData = writeData
        ).also {
            // Only a parsed Content sets the flag; an Error leaves the previous value unchanged.
            if (it is BLEResponse.Content) {
                authorized = true
            }
        }
    }

    override suspend fun querySignal(): BLEResponse<BLESignalResponseValue> {

        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLESignalResponseFactory,
            writeData = 1.intToBytes(2) + 0x04.toByte()
        )
    }

    /**
     * The length 2 covers payload byte 0x10 and a flag byte, 1 for online and 0 for offline.
     * setDisconnectionRescue uses the same layout with 0x0f.
     */
    override suspend fun setOnlineStatus(online: Boolean): BLEResponse<BLEOnlineStatusValue> {
        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLEOnlineStatusResponseFactory,
            writeData = 2.intToBytes(2) + 0x10.toByte() + (if (online) 1 else 0).toByte()
        )
    }

    /**
     * Payload: 0x03, the number of networks, then for each network its MAC bytes, a one-byte
     * length and the SSID, a one-byte length and the password, and a closing 0x04. The two-byte
     * length of this payload goes in front. Example: one network with a 6-byte MAC, SSID "Home"
     * and an 8-byte password gives 1+1+6+1+4+1+8+1 = 23 payload bytes, so 25 bytes are sent.
     */
    override suspend fun setWifi(wifis: List<P3WifiData>): BLEResponse<SetWifiResponseValue> {
        val writeDataList = arrayListOf<Byte>()
        writeDataList.add(0x03)
        // The count takes one byte, so toByte keeps only the low 8 bits of the list size.
        writeDataList.add(wifis.size.toByte())
        wifis.forEach { wifi ->
            writeDataList.addAll(wifi.mac.toList())
            wifi.ssid.toByteArray().let { ssid ->
                // 固定长度为 1
                writeDataList.addAll(ssid.size.intToBytes(1).toList())
                writeDataList.addAll(ssid.toList())
            }
            wifi.pwd.toByteArray().let {
                writeDataList.addAll(it.size.intToBytes(1).toList())
                writeDataList.addAll(it.toList())
            }
            writeDataList.add(0x04)
        }
        val size = writeDataList.size
        // size is read before the insert, so the prefix counts only the payload and not its own
        // two bytes.
        writeDataList.addAll(0, size.intToBytes(2).toList())
        AppLog.infoWithTag(
            TAG,
            "identity = $identity, setWifis size= $size}"
        )
        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLESetWiFiResponseFactory,
            writeData = writeDataList.toByteArray()
        )
    }

    override suspend fun queryWifiStatus(): BLEResponse<WifiResponseValue> {
        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLEWiFiResponseFactory,
            writeData = 1.intToBytes(2) + 1.toByte()
        )
    }

    /**
     * Waits for the tracker's Wi-Fi setting report (BindWifiRespBroadcast) for this tracker; while
     * the tracker belongs to no pet of the user yet (during a bind), the first report counts. A
     * report of failure is an Error.
     */
    override suspend fun awaitWifiConnect(): HttpResponse<Unit> = awaitWifiSettingReport(app, identity)

    /**
     * Uses the same fields as one setWifi entry, with these differences: it starts with 0x02, has
     * no count, takes the password from the argument, and ends with the network's legalSecurity
     * byte instead of 0x04.
     */
    override suspend fun verifyWifi(
        wifi: P3WifiData,
        pwd: String
    ): BLEResponse<VerifyWifiResponseValue> {

        val ble = ArrayList<Byte>()
        ble.add(2.toByte())
        ble.addAll(wifi.mac.toList())
        wifi.ssid.toByteArray().let { ssid ->
            // 固定长度为 1
            ble.addAll(ssid.size.intToBytes(1).toList())
            ble.addAll(ssid.toList())
        }
        pwd.toByteArray().let {
            ble.addAll(it.size.intToBytes(1).toList())
            ble.addAll(it.toList())
        }
        ble.add(wifi.legalSecurity.toByte())
        // ble.size is evaluated before addAll inserts at index 0, so the prefix leaves out its own
        // two bytes.
        ble.addAll(0, ble.size.intToBytes(2).toList())
        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLEVerifyWiFiResponseFactory,
            writeData = ble.toByteArray()
        )
    }

    /**
     * The length 2 covers 0x0d and a 0 flag; ackLocation sends the same frame with flag 1.
     */
    override suspend fun queryLocation(): BLEResponse<BLELocationResponseValue> {
        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLELocationResponseFactory,
            writeData = 2.intToBytes(2) +  0xd.toByte() + 0.toByte()
        )
    }

    /**
     * One-byte payload holding the index, which toByte cuts to its low 8 bits. It is written to
     * ClearAudio, and the reply is read from the audio response characteristic.
     */
    suspend fun clearAudio(index: Int): BLEResponse<AudioResponseValue> {
        return request(
            requestManger = BleType.ClearAudio,
            responseManager = BleType.AudioResponseManager,
            factory = BLEAudioResponseFactory,
            writeData = byteArrayOf(index.toByte())

        )
    }

    /**
     * Four-byte payload: mode, index, then times as two bytes. checkBeforeWrite is passed through,
     * so the caller can still abort just before the first write.
     */
    override suspend fun requestAudio(
        audioRequest: P3AudioRequest,
        checkBeforeWrite: (() -> Boolean)?
    ): BLEResponse<AudioResponseValue> {
        return request(
            requestManger = BleType.PlayAudio,
            responseManager = BleType.AudioResponseManager,
            factory = BLEAudioResponseFactory,
            writeData = (listOf(audioRequest.mode.toByte(), audioRequest.index.toByte()) + audioRequest.times.intToBytes(
                2
            ).toList()).toByteArray(),
            checkBeforeWrite = checkBeforeWrite
        )
    }

    /**
     * Called by the library after service discovery. It stores the GATT and its services for
     * findCharacteristic and accepts any device with a service list without checking specific
     * UUIDs. A missing characteristic shows up later as GattCharacteristicNotFoundException.
     */
    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        this.gatt = gatt
        this.services = gatt.services
        AppLog.infoWithTag(TAG, "isRequiredServiceSupported services = ${services}")
        return this.services != null
    }

    /**
     * Resets all per-connection state together. Until services are discovered again, commands fail
     * with the not-connected error, and queryPassword must run again before the link counts as
     * authorized.
     */
    override fun onServicesInvalidated() {
        AppLog.infoWithTag(TAG, "onServicesInvalidated")
        gatt = null
        services = null
        authorized = false
        characteristicCache.clear()
        descriptorCache.clear()
        mtu = null
    }

    /**
     * Finds the device, then connects. The search is skipped if a device was kept from before;
     * otherwise recent scan results are polled every 700 ms for up to 30 s. The connect retries
     * count times, 500 ms apart, with a 15 s timeout for Tr3 and 30 s otherwise. autoConnect is
     * off, so each attempt is a direct one bounded by that timeout.
     */
    override suspend fun requestConnect(timeOut: Long,count: Int): BLEResponse<NeoP3BleHolder> {
        AppLog.infoWithTag(
            TAG,
            "startFound identity = ${identity}"
        )
        val newBluetoothDevice = bluetoothDevice ?: withTimeoutOrNull(30000L) {
            // 在 30 秒内循环寻找是否有搜索结果
            while (isActive) {
                // Looks the device up by the name derived from the identity, passing 90 s as the
                // scanner's timeout.
                val p3Device =
                    scanner.findRecentDeviceByName(name = identity.pawfitDeviceName(), timeout = 90000L)
                if (p3Device != null) {
                    return@withTimeoutOrNull p3Device
                }
                delay(700)
            }
            // Reached only when the coroutine stops being active. The 30 s timeout also yields
            // null, and both cases end in BLENotFoundException.
            null
        } ?: return BLEConnectException.BLENotFoundException.toBLEResponseError()
        // Stored before connecting, so a later call skips the search even if this connect fails.
        this.bluetoothDevice = newBluetoothDevice
        AppLog.infoWithTag(
            TAG,
            "endFound identity = ${identity}, device =  ${newBluetoothDevice}"
        )
        try {
            AppLog.infoWithTag(
                TAG,
                "start connect identity = ${identity}"
            )
            // 1.强超时 2.关自动连接 3.失败之间的间距
            connect(newBluetoothDevice.device)
                .retry(count, 500)
                .timeout(
                    if (DeviceModel.isTr3(model))
                        15000L else 30000L
                )
                .useAutoConnect(false)
                .suspend()
        } catch (e: Throwable) {
            AppLog.errorWithTag(
                TAG,
                "connect\n${AppLog.getStackTraceString2(e)}"
            )
            // Failures that are not recognised become BLEDisConnectException.
            return BLEResponse.Error((e.toConnectException()
                ?: BLEConnectException.BLEDisConnectException))
        }
        AppLog.debugWithTag(
            TAG,
            "end connect identity = ${identity}"
        )
        return BLEResponse.Content(this)
    }

    /**
     * Sends its frame without a response type, so request takes the single-write path. It succeeds
     * only when the data field of the parsed write result equals the frame sent; a mismatch gives
     * BLEWriteNotResponseException.
     */
    override suspend fun ackLocation(): BLEResponse<Unit> {
        val writeArray = 2.intToBytes(2) + 0xd.toByte() + 1.toByte()
        AppLog.debugWithTag(TAG, "ackLocation")
        val writeResponse: BLEResponse<BleWriteChrResponseValue> = request(
            requestManger = BleType.ProtocolManager,
            responseManager = null,
            factory = BleWriteChrResponseFactory,
            writeData = writeArray
        )
        AppLog.debugWithTag(TAG, "ackLocation writeResponse = ${writeResponse}")
        return when (writeResponse) {
            is BLEResponse.Content -> {
                if (writeResponse.value.data.contentEquals(writeArray)) {
                    BLEResponse.Content(Unit)
                } else {
                    BLEConnectException.BLEWriteNotResponseException.toBLEResponseError()
                }
            }

            is BLEResponse.Error -> {
                writeResponse.error.toBLEResponseError()
            }
        }
    }

    /**
     * Four-byte payload: mode, brightness, then duration as two bytes. It is written to Light, and
     * the reply is read from LightResponse.
     */
    override suspend fun requestLight(
        lightRequest: P3LightRequest,
        checkBeforeWrite: (() -> Boolean)?
    ): BLEResponse<LightResponseValue> {
        return request(
            requestManger = BleType.Light,
            responseManager = BleType.LightResponse,
            factory = BLELightResponseFactory,
            writeData = (listOf(
                lightRequest.mode.toByte(),
                lightRequest.brightness.toByte()
            ) + lightRequest.duration.intToBytes(
                2
            ).toList()).toByteArray(),
            checkBeforeWrite = checkBeforeWrite
        )
    }

    /**
     * Reads the whole stream into memory and overwrites byte 4 with the voice index before
     * sending, so the stream must hold at least 5 bytes. Progress is reported per chunk through
     * request's write loop, and the elapsed time is logged.
     */
    override suspend fun sendAudio(
        stream: InputStream,
        sum: Int,
        voiceIndex: Int,
        writeProgressCallback: ((Double, Int) -> Unit)?
    ): BLEResponse<AudioResponseValue> {
        val start = System.currentTimeMillis()
        // Wraps the stream only when it is not already a BufferedInputStream.
        val response = (stream as? BufferedInputStream ?: BufferedInputStream(stream)).readBytes()
            .apply {
                this[4] = voiceIndex.toByte()
            }.let {
                request(
                    BleType.TransAudio,
                    BleType.AudioResponseManager,
                    BLEAudioResponseFactory,
                    it, null,
                    writeProgressCallback
                )
            }
        AppLog.debugWithTag(TAG, "sendAudio cost = ${System.currentTimeMillis() - start}ms")
        return response
    }

    override suspend fun setDisconnectionRescue(open: Boolean): BLEResponse<BLEDisconnectionRescueValue> {
        val writeData: ByteArray = 2.intToBytes(2) + 0xf.toByte() + (if (open) 1 else 0).toByte()
        return request(
            requestManger = BleType.ProtocolManager,
            responseManager = BleType.ProtocolResponseManager,
            factory = BLEDisconnectionRescueValueFactory,
            writeData = writeData
        )
    }

    companion object {
        const val TAG = "NeoP3BleHolder"
    }
}

/** The tracker's Wi-Fi setting report, as both BLE holders wait for it (see awaitWifiConnect). */
internal suspend fun awaitWifiSettingReport(app: App, identity: String): HttpResponse<Unit> {
    // tid is read once before waiting, so a pet added while waiting does not narrow the filter.
    val tid = AppUser.getInstance().getBasePetByIdentity(identity)?.tid
    val broadcast = BindWifiRespBroadcast()
    val broadcastManager = LocalBroadcastManager.getInstance(app)
    broadcastManager.registerReceiver(broadcast, BindWifiRespBroadcast.getIntentFilter())
    try {
        // There is no timeout here; only a matching broadcast or cancellation of the caller ends
        // the wait.
        val response = suspendCancellableCoroutine<BindWifiRespBroadcast.Response> { co ->
            val continuationWrapper = ContinuationWrapper(co)
            broadcast.setListener {
                // Example: with tid 42, a report for tracker 41 is ignored and the wait goes on;
                // with tid null, the first report of any tracker resumes it.
                if (tid == null || it.trackId == tid) {
                    continuationWrapper.resume(it)
                }
            }
        }
        return if (response.isSettingSuccess) {
            HttpResponse.Content(Unit)
        } else {
            HttpResponse.Error(MsgThrowable("wifi setting failed: ${response.trackId}"))
        }
    } finally {
        // Runs on success, on failure and on cancellation alike, so the listener and the receiver
        // never outlive this call.
        broadcast.setListener(null)
        broadcastManager.unregisterReceiver(broadcast)
    }
}
