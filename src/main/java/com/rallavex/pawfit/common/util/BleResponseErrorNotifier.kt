/*
 * Forwards a failed BLE audio response to a listener. Invoking an instance calls onError with the
 * tracker's identity and a "TransAudioError" tag. The tag holds the response's own error directly,
 * so the BLE-side cause reaches the listener without being wrapped in a new throwable.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.AudioResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知 BLE 响应错误
 */
internal class BleResponseErrorNotifier(
    private val tracker: TrackerRecord,
    private val response: BLEResponse.Error<AudioResponseValue>
) : (BleAudioUploadListener) -> Unit {

    private fun notifyBleResponseError(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag = TagThrowable("TransAudioError", response.error))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyBleResponseError(listener = listener)
    }
}
