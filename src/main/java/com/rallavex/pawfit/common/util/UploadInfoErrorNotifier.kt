/*
 * Reports a failure in fetching upload info. Given the tracker and an
 * HttpResponse.Error<P3AudioUploadInfo>, invoking it calls onError with tag "CreateAudioError".
 * Listeners therefore see it as a create-stage error carrying the response's error.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3AudioUploadInfo
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知上传信息错误
 */
internal class UploadInfoErrorNotifier(
    private val tracker: TrackerRecord,
    private val response: HttpResponse.Error<P3AudioUploadInfo>
) : (BleAudioUploadListener) -> Unit {

    private fun notifyUploadInfoError(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag = TagThrowable("CreateAudioError", response.error))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyUploadInfoError(listener = listener)
    }
}
