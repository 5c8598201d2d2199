/*
 * Carries a tracker's Bluetooth-on reply across a Parcel. It adds no fields of its own, so writing
 * and reading go through the base header only: trackId, msg and seq, in that order.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's reply that it turned its Bluetooth on.
 */
class BluetoothResponse : FireBaseResponse(), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BluetoothResponse> {
        override fun createFromParcel(source: Parcel): BluetoothResponse {
            return BluetoothResponse().also {
                it.readBase(source)
            }
        }

        override fun newArray(size: Int): Array<BluetoothResponse?> = arrayOfNulls(size)
    }
}
