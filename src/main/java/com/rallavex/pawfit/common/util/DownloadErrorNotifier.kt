/*
 * Reports a failed audio download. It holds the tracker and an HttpResponse.Error<File>, and on
 * invoke calls onError with tag "DownloadAudioError" and the response's error. This is the only
 * error tag here that marks the download stage.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import java.io.File

/**
 * 通知下载错误
 */
internal class DownloadErrorNotifier(
    private val tracker: TrackerRecord,
    private val response: HttpResponse.Error<File>
) : (BleAudioUploadListener) -> Unit {

    private fun notifyDownloadError(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag = TagThrowable("DownloadAudioError", response.error))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyDownloadError(listener = listener)
    }
}
