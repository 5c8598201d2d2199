package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.holder.IP3BleHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * The audio task's remaining outcomes, in the form of the Notifier classes beside this file: a
 * failed profile write is a create failure ("CreateAudioError"); everything from the BLE
 * connection on is the transfer stage ("TransAudioError" / "TransAudioSuccess").
 */
internal fun notifyProfileUpdateError(
    tracker: TrackerRecord,
    response: HttpResponse.Error<Boolean>
): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onError(identity = tracker.identity, tag = TagThrowable("CreateAudioError", response.error))
}

internal fun notifyManagerError(
    tracker: TrackerRecord,
    response: BLEResponse.Error<IP3BleHolder>
): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onError(identity = tracker.identity, tag = TagThrowable("TransAudioError", response.error))
}

internal fun notifyUploadComplete(tracker: TrackerRecord): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onSuccess(identity = tracker.identity, tag = TagSuccess("TransAudioSuccess"))
}

internal fun notifyUnexpectedError(tracker: TrackerRecord, e: Throwable): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onError(identity = tracker.identity, tag = TagThrowable("TransAudioError", e))
}
