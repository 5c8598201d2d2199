/*
 * Moves a tracker's online state across a Parcel as the base header followed by one byte for
 * isOnline, read back in the same order by createFromParcel.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker going online or offline.
 */
class FireBaseOnlineResponse : FireBaseResponse(), Parcelable {
    var isOnline: Boolean = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        // 1 for online and 0 for offline; the reader treats any non-zero byte as online.
        dest.writeByte(if (isOnline) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FireBaseOnlineResponse> {
        override fun createFromParcel(source: Parcel): FireBaseOnlineResponse {
            return FireBaseOnlineResponse().also {
                it.readBase(source)
                it.isOnline = source.readByte() != 0.toByte()
            }
        }

        override fun newArray(size: Int): Array<FireBaseOnlineResponse?> = arrayOfNulls(size)
    }
}
