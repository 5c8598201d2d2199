/*
 * Turns an HTTP error from the create step into a listener error. Invoking it calls onError with
 * the tracker's identity and a "CreateAudioError" tag holding the response's error. This is the
 * same result CreateResponseErrorNotifier produces.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

//发送创建执行结果HTTP错误响应反馈
internal class CreateHttpErrorNotifier(
    private val tracker: TrackerRecord,
    private val response: HttpResponse.Error<Boolean>
) : (BleAudioUploadListener) -> Unit {

    private fun notifyCreateHttpError(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag =  TagThrowable("CreateAudioError",response.error))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyCreateHttpError(listener = listener)
    }
}
