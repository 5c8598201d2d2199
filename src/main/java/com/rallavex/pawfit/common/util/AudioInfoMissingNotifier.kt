/*
 * Wraps a tracker and, when called with a BleAudioUploadListener, sends it onError for that
 * tracker's identity, tagged "CreateAudioError", with a new Throwable whose message says audio
 * info is null.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 通知音频信息缺失
 */
@JvmInline
internal value class AudioInfoMissingNotifier(
    private val tracker: TrackerRecord
) : (BleAudioUploadListener) -> Unit {

    private fun notifyAudioInfoMissing(listener: BleAudioUploadListener) {
        listener.onError(identity = tracker.identity, tag = TagThrowable("CreateAudioError", Throwable("audio info null")))
    }

    override fun invoke(listener: BleAudioUploadListener) {
        notifyAudioInfoMissing(listener = listener)
    }
}
