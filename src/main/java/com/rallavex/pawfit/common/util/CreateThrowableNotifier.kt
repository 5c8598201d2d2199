/*
 * Reports an exception from creating audio. The supplied Throwable is kept with the tracker and
 * passed as the cause of a "CreateAudioError" onError call when the instance is invoked.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知创建异常
 */
internal class CreateThrowableNotifier(
    private val tracker: TrackerRecord,
    private val e: Throwable
) : (BleAudioUploadListener) -> Unit {

    private fun notifyCreateThrowable(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag = TagThrowable("CreateAudioError", e))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyCreateThrowable(listener = listener)
    }
}
