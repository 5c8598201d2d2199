package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's answer to a Wi-Fi check.
 */
class FirebaseWifiEnsureResponse : FireBaseResponse(), Parcelable {
    var isSuccess: Boolean = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        dest.writeByte(if (isSuccess) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FirebaseWifiEnsureResponse> {
        override fun createFromParcel(source: Parcel): FirebaseWifiEnsureResponse {
            return FirebaseWifiEnsureResponse().also {
                it.readBase(source)
                it.isSuccess = source.readByte() != 0.toByte()
            }
        }

        override fun newArray(size: Int): Array<FirebaseWifiEnsureResponse?> = arrayOfNulls(size)
    }
}
