package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's answer to a Wi-Fi check.
 */
class FirebaseWifiEnsureResponse : FireBaseResponse(), Parcelable {
    var isSuccess: Boolean = false

    /** The page of the tracker's Wi-Fi list this answer carries, and how many pages there are. */
    var currentPage: Int = 0
    var totalPage: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        dest.writeByte(if (isSuccess) 1 else 0)
        dest.writeInt(currentPage)
        dest.writeInt(totalPage)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FirebaseWifiEnsureResponse> {
        override fun createFromParcel(source: Parcel): FirebaseWifiEnsureResponse {
            return FirebaseWifiEnsureResponse().also {
                it.readBase(source)
                it.isSuccess = source.readByte() != 0.toByte()
                it.currentPage = source.readInt()
                it.totalPage = source.readInt()
            }
        }

        override fun newArray(size: Int): Array<FirebaseWifiEnsureResponse?> = arrayOfNulls(size)
    }
}
