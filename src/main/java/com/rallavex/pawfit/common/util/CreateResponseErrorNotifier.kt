/*
 * Reports a failed create response. An instance keeps the tracker and the HttpResponse.Error. When
 * applied to a listener, it calls onError with tag "CreateAudioError" and that response's error as
 * the cause.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知创建响应错误
 */
internal class CreateResponseErrorNotifier(
    private val tracker: TrackerRecord,
    private val response: HttpResponse.Error<Boolean>
) : (BleAudioUploadListener) -> Unit {

    private fun notifyCreateResponseError(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag = TagThrowable("CreateAudioError", response.error))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyCreateResponseError(listener = listener)
    }
}
