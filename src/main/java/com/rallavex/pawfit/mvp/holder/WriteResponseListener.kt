/*
 * Resumes a waiting coroutine with the outcome of a descriptor write: Content(Unit) on
 * GATT_SUCCESS, BLEDescriptorWriteFail on any other status, and the holder's connect error on a
 * disconnect.
 */
package com.rallavex.pawfit.mvp.holder

import android.bluetooth.BluetoothGatt
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BleType
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.ui.callback.OnBLEListener
import kotlin.coroutines.resume

/**
 * 等待开启通知 (写 descriptor) 的结果; P3BleHolder 把 descriptor 的写入回调按其 characteristic 的
 * BleType 交给 onCharacteristicWrite
 * */
class WriteResponseListener(
    private val responseManager: BleType,
    private val wrapper: ContinuationWrapper<BLEResponse<Unit>>,
    private val holder: P3BleHolder
) : OnBLEListener {

    override fun onCharacteristicWrite(type: BleType, value: ByteArray?, status: Int) {
        // Writes of other types are ignored and leave the wrapper waiting.
        if (type != responseManager) return
        if (status == BluetoothGatt.GATT_SUCCESS) {
            wrapper.resume(BLEResponse.Content(Unit))
        } else {
            wrapper.resume(BLEConnectException.BLEDescriptorWriteFail.toBLEResponseError())
        }
    }

    /**
     * Resumes whatever type is awaited, with the error the holder reports at that moment.
     */
    override fun onDisconnected() {
        wrapper.resume(holder.getConnectError().toBLEResponseError())
    }
}
