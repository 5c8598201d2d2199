/*
 * Carries a tracker's yes-or-no answer to a temperature setting and passes it between Android
 * components as a Parcelable, writing the base fields through writeBase and then the flag as one
 * byte, which createFromParcel reads back in the same order.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's acknowledgement of a temperature setting.
 */
class TemperatureAckResponse : FireBaseResponse(), Parcelable {
    var isSuccess: Boolean = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        dest.writeByte(if (isSuccess) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TemperatureAckResponse> {
        override fun createFromParcel(source: Parcel): TemperatureAckResponse {
            return TemperatureAckResponse().also {
                it.readBase(source)
                // Any nonzero byte counts as success; writeToParcel only writes 1 or 0.
                it.isSuccess = source.readByte() != 0.toByte()
            }
        }

        override fun newArray(size: Int): Array<TemperatureAckResponse?> = arrayOfNulls(size)
    }
}
