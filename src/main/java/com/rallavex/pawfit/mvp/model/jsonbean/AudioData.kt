package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A voice clip stored for a tracker: its slot id, name, length in milliseconds and the path of
 * the uploaded file.
 */
@Parcelize
class AudioData(
    var tid: Long = 0,
    var name: String = "",
    var id: Long = 0,
    var millis: Long = 0,
    var path: String = ""
) : Parcelable {

    val index: Long
        get() = id

    val audioId: Long
        get() = id

    val duration: Long
        get() = millis

    val url: String
        get() = path

    var fileUrl: String?
        get() = path
        set(value) {
            path = value ?: ""
        }

    override fun toString(): String {
        return "AudioData(tid=$tid, name=$name, id=$id, millis=$millis, path=$path)"
    }
}
