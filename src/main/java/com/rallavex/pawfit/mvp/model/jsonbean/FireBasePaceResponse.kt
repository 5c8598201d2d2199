/*
 * Moves a tracker's pace-setting answer across a Parcel: the base header, then setting as a
 * string, read back in that order.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's answer to a pace counter setting.
 */
class FireBasePaceResponse : FireBaseResponse(), Parcelable {
    var setting: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        // writeString accepts null, so a missing setting comes back as null rather than as an
        // empty string.
        dest.writeString(setting)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FireBasePaceResponse> {
        override fun createFromParcel(source: Parcel): FireBasePaceResponse {
            return FireBasePaceResponse().also {
                it.readBase(source)
                it.setting = source.readString()
            }
        }

        override fun newArray(size: Int): Array<FireBasePaceResponse?> = arrayOfNulls(size)
    }
}
