/*
 * Sends onSuccess with tag "CreateAudioSuccess" for the wrapped tracker's identity when invoked
 * with a listener. It is an inline value class over the tracker and implements the listener
 * function type, so it can be passed wherever such a function is expected.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知创建成功
 */
@JvmInline
internal value class CreateSuccessNotifier(
    private val tracker: TrackerRecord
) : (BleAudioUploadListener) -> Unit {

    private fun notifyCreateSuccess(listener: BleAudioUploadListener) {
        listener.onSuccess(identity = tracker.identity, tag = TagSuccess("CreateAudioSuccess"))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyCreateSuccess(listener = listener)
    }
}
