/*
 * Moves a tracker's power report across a Parcel: the base header, then power, signal and network.
 * createFromParcel reads them in the same order onto a fresh instance.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's power report: its battery level and, when sent, its signal and network type.
 */
class FireBasePowerResponse : FireBaseResponse(), Parcelable {
    var power: Int = 0
    /**
     * signal and network stay null when the report leaves them out; writeString and readString
     * carry that null across.
     */
    var signal: String? = null
    var network: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        dest.writeInt(power)
        dest.writeString(signal)
        dest.writeString(network)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FireBasePowerResponse> {
        override fun createFromParcel(source: Parcel): FireBasePowerResponse {
            return FireBasePowerResponse().also {
                it.readBase(source)
                it.power = source.readInt()
                it.signal = source.readString()
                it.network = source.readString()
            }
        }

        override fun newArray(size: Int): Array<FireBasePowerResponse?> = arrayOfNulls(size)
    }
}
