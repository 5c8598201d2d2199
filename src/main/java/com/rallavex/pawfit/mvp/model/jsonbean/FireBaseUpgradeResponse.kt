/*
 * Moves a tracker's firmware upgrade result across a Parcel as the base header plus one byte for
 * isSuccess, read back in that order by createFromParcel.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's firmware upgrade result.
 */
class FireBaseUpgradeResponse : FireBaseResponse(), Parcelable {
    var isSuccess: Boolean = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        // 1 means success; on reading, any non-zero byte counts as success and 0 as failure.
        dest.writeByte(if (isSuccess) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FireBaseUpgradeResponse> {
        override fun createFromParcel(source: Parcel): FireBaseUpgradeResponse {
            return FireBaseUpgradeResponse().also {
                it.readBase(source)
                it.isSuccess = source.readByte() != 0.toByte()
            }
        }

        override fun newArray(size: Int): Array<FireBaseUpgradeResponse?> = arrayOfNulls(size)
    }
}
