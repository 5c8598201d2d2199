/*
 * Reports a create failure with no known cause. Invoking it calls onError with tag
 * "CreateAudioError" and a Throwable built right here. The listener therefore gets no underlying
 * exception, and the stack trace points into this class rather than the failure site.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知创建未知错误
 */
@JvmInline
internal value class CreateUnknownErrorNotifier(
    private val tracker: TrackerRecord
) : (BleAudioUploadListener) -> Unit {

    private fun notifyCreateUnknownError(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag = TagThrowable("CreateAudioError", Throwable("")))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyCreateUnknownError(listener = listener)
    }
}
