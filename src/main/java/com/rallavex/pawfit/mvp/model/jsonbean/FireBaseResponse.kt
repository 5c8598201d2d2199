package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import com.google.gson.annotations.SerializedName

/**
 * A message a tracker pushes through the broker, read by Gson from the message's key/value map:
 * the tracker it is about ("TRACKER"), its message type ("MSG") and its sequence ("SEQ").
 */
open class FireBaseResponse {
    @SerializedName("TRACKER")
    var trackId: Long = -1

    @SerializedName("MSG")
    var msg: Int = 0

    @SerializedName("SEQ")
    var seq: String? = null

    /**
     * Reads the fields above, in the order [writeBase] writes them, for the Parcelable subclasses.
     */
    fun readBase(source: Parcel) {
        trackId = source.readLong()
        msg = source.readInt()
        seq = source.readString()
    }

    fun writeBase(dest: Parcel) {
        dest.writeLong(trackId)
        dest.writeInt(msg)
        dest.writeString(seq)
    }
}
