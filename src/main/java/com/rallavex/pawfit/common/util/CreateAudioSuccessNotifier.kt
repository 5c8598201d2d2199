/*
 * Reports a successful audio creation. Calling an instance with a listener invokes onSuccess for
 * the wrapped tracker's identity with the tag "CreateAudioSuccess", which is the same tag
 * CreateSuccessNotifier sends.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知创建音频成功
 */
@JvmInline
internal value class CreateAudioSuccessNotifier(
    private val tracker: TrackerRecord
) : (BleAudioUploadListener) -> Unit {

    private fun notifyCreateAudioSuccess(listener: BleAudioUploadListener) {
        listener.onSuccess(identity = tracker.identity, tag = TagSuccess("CreateAudioSuccess"))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyCreateAudioSuccess(listener = listener)
    }
}
