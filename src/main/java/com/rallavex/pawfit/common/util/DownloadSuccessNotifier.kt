/*
 * Reports a finished audio download. Invoking it with a listener calls onSuccess for the tracker's
 * identity with tag "DownloadAudioSuccess", which listeners can tell apart from the create-stage
 * success tag.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知下载成功
 */
@JvmInline
internal value class DownloadSuccessNotifier(
    private val tracker: TrackerRecord
) : (BleAudioUploadListener) -> Unit {

    private fun notifyDownloadSuccess(listener: BleAudioUploadListener) {
        listener.onSuccess(identity = tracker.identity, tag = TagSuccess("DownloadAudioSuccess"))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyDownloadSuccess(listener = listener)
    }
}
