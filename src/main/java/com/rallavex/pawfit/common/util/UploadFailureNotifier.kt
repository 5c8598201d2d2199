/*
 * Reports a transfer failure with a localized message. Invoking it calls onError with tag
 * "TransAudioError" and a MsgThrowable built from the upload_audio_fail string resource. That
 * resource is read through getString2 each time the notifier is invoked, not when it is created.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.exceptions.MsgThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知上传失败
 */
@JvmInline
internal value class UploadFailureNotifier(
    private val tracker: TrackerRecord
) : (BleAudioUploadListener) -> Unit {

    private fun notifyUploadFailure(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag = TagThrowable("TransAudioError", MsgThrowable(getString2(R.string.upload_audio_fail))))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyUploadFailure(listener = listener)
    }
}
