/*
 * Starts a BLE GATT connection to the wrapped device and suspends until a ConnectListener resumes
 * the coroutine. `run` wraps its continuation, hands the new listener to the `onBleListener`
 * callback, registers it with the holder, then calls `connectGatt` with the holder's shared
 * callback. The resulting gatt is stored on the holder, and the app-wide `gattCount` is raised by
 * one. The Boolean result is whatever value the listener later resumes with.
 */
package com.rallavex.pawfit.mvp.holder

import android.bluetooth.BluetoothDevice
import android.os.Build
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothDeviceWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException

/**
 * 连接蓝牙
 * */
class ConnectGattAction(
    private val holder: P3BleHolder,
    private val device: BluetoothDeviceWrapper,
    /**
     * 保存创建的监听
     * */
    private val onBleListener: (ConnectListener) -> Unit,
) {

    suspend fun run(): Boolean {
       return suspendCancellableCoroutine { continuation ->
            val wrapper = ContinuationWrapper(continuation)
            val connectListener = ConnectListener(wrapper)
            // The listener is passed out and registered before `connectGatt` is called, so it is
            // already in place when connection callbacks fire. The continuation is never resumed
            // in this block; only the listener can complete it.
            onBleListener(connectListener)
            holder.addBleListener(connectListener)
            val identity = holder.identity
            AppLog.infoWithTag("P3BleHolder", "identity = $identity，P3BleHolder = $holder, start connect GATT, app.gattCount = ${holder.app.gattCount}")
            try {
                // Above API level M, the LE transport is requested explicitly. On older levels,
                // the overload without a transport argument is used.
                val gatt = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    device.device
                        .connectGatt(
                            holder.context,
                            false,
                            holder.gattCallback,
                            BluetoothDevice.TRANSPORT_LE
                        )
                } else {
                    device.device
                        .connectGatt(holder.context, false, holder.gattCallback)
                }
                // This is reached only if `connectGatt` returned without throwing, so a failed
                // call leaves the count unchanged.
                holder.app.gattCount+=1
                AppLog.debugWithTag("P3BleHolder", "identity = ${holder.identity}, P3BleHolder = $holder, connect app.gattCount = ${holder.app.gattCount} mBluetoothGatt = ${holder.gatt}, warning = ${holder.gatt != null}")
                holder.gatt = gatt
                AppLog.debugWithTag("P3BleHolder", "identity = ${holder.identity}, app.gattCount = ${holder.app.gattCount}, mBluetoothGatt = ${holder.gatt} ")
            } catch (e: CancellationException) {
                AppLog.debugWithTag("P3BleHolder", "identity = ${holder.identity}, app.gattCount = ${holder.app.gattCount}} cancel ")
                // Cancellation is logged and rethrown so that the coroutine still ends as
                // cancelled.
                throw e
            }
        }
    }
}
