package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.holder.IP3BleHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.MsgThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.AudioResponseValue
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

internal fun notifyQueryAudioError(
    tracker: TrackerRecord,
    response: BLEResponse.Error<AudioResponseValue>
): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onError(identity = tracker.identity, tag = TagThrowable("TransAudioError", response.error))
}

/** The tracker already holds its audio, so nothing is sent. */
internal fun notifyAudioNotNeeded(tracker: TrackerRecord): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onSuccess(identity = tracker.identity, tag = TagSuccess("TransAudioSuccess"))
}

/** The tracker holds no audio and none was chosen to send: the transfer can't be done. */
internal fun notifyAudioNeeded(tracker: TrackerRecord): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onError(identity = tracker.identity, tag = TagThrowable("TransAudioError", MsgThrowable(getString2(R.string.upload_audio_fail))))
}

/** The tracker answered the query before the send as ready, so the send is skipped. */
internal fun notifyQueryAudioReady(tracker: TrackerRecord): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onSuccess(identity = tracker.identity, tag = TagSuccess("TransAudioSuccess"))
}

internal fun notifyUploadComplete(tracker: TrackerRecord): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onSuccess(identity = tracker.identity, tag = TagSuccess("TransAudioSuccess"))
}

internal fun notifyUnexpectedError(tracker: TrackerRecord, e: Throwable): (BleAudioUploadListener) -> Unit = { listener ->
    listener.onError(identity = tracker.identity, tag = TagThrowable("TransAudioError", e))
}
