/*
 * Moves a tracker's location report across a Parcel: the base header first, then latitude,
 * longitude, accuracy, time and the GPS flag. createFromParcel reads them in that same order, so
 * the two methods must change together.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A location a tracker reports: coordinates, accuracy, the time in seconds and whether it is a GPS fix.
 */
class FireBaseLocationResponse : FireBaseResponse(), Parcelable {
    var lat: Double = 0.0
    var lng: Double = 0.0
    var accuracy: Float = 0f
    var time: Long = 0
    var gps: Boolean = false

    fun hasGps(): Boolean = gps

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        dest.writeDouble(lat)
        dest.writeDouble(lng)
        dest.writeFloat(accuracy)
        dest.writeLong(time)
        // Booleans travel as one byte, 1 for true; the reader takes any non-zero byte as true.
        dest.writeByte(if (gps) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FireBaseLocationResponse> {
        override fun createFromParcel(source: Parcel): FireBaseLocationResponse {
            return FireBaseLocationResponse().also {
                // The header must be read first because writeBase wrote it first; reading out of
                // order shifts every later value.
                it.readBase(source)
                it.lat = source.readDouble()
                it.lng = source.readDouble()
                it.accuracy = source.readFloat()
                it.time = source.readLong()
                it.gps = source.readByte() != 0.toByte()
            }
        }

        override fun newArray(size: Int): Array<FireBaseLocationResponse?> = arrayOfNulls(size)
    }
}
